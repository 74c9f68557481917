// Stand-in for the maker's shared library layout manager (eesylib): a vertical LinearLayoutManager. Not the real library.
package com.mellavo.eesylib.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
