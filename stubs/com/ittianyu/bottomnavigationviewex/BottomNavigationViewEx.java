// Stand-in for BottomNavigationViewEx: the design library's BottomNavigationView with its label and shifting switches. Not the real library.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The design library animates item changes on its own; only that behaviour is offered here.
     */
    public void enableAnimation(boolean enable) {
    }

    /**
     * Off: every item shows its label. On: only the selected one does.
     */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /**
     * Checks the item at index without calling the item-selected listener.
     */
    public void setCurrentItem(int index) {
        getMenu().getItem(index).setChecked(true);
    }
}
