// Stand-in for the maker's shared library base fragment (eesylib): a fragment that brings its own toolbar. Not the real library.
package com.mellavo.eesylib.ui;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    /**
     * Makes the first Toolbar under root the host's action bar, in the given colour.
     */
    public void setupCustomActionBar(View root, int color, boolean hasParent, String title) {
        Toolbar toolbar = findToolbar(root);
        if (toolbar == null) return;
        toolbar.setBackgroundColor(color);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(hasParent);
    }

    static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) return toolbar;
            }
        }
        return null;
    }
}
