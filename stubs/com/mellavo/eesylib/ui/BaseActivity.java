// Stand-in for the maker's shared library base screen (eesylib): toolbar setup and the AuthUtils helper. Not the real library.
package com.mellavo.eesylib.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mellavo.eesylib.util.AuthUtils;

public class BaseActivity extends AppCompatActivity {

    protected AuthUtils authUtils;

    private Toolbar toolbar;
    private Integer toolbarColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authUtils = new AuthUtils();
    }

    /**
     * Makes the first Toolbar of the content view the action bar. Returns null when the layout has none.
     */
    public Toolbar setupActionBar(boolean hasParent, String title) {
        toolbar = BaseFragment.findToolbar(findViewById(android.R.id.content));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasParent);
            if (toolbarColor != null) toolbar.setBackgroundColor(toolbarColor);
        }
        return toolbar;
    }

    /**
     * Kept for toolbars set up later, and applied at once to the current one.
     */
    public void setToolbarColor(int color) {
        toolbarColor = color;
        if (toolbar != null) toolbar.setBackgroundColor(color);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
