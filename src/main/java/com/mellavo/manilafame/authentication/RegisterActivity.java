/*
 * Puts RegisterFragment in the toolbar container, passing the intent extras along, and holds Back
 * while the fragment's account call runs.
 */
package com.mellavo.manilafame.authentication;

import android.os.Bundle;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;

/**
 * Hosts RegisterFragment with the intent extras as its arguments.
 */
public class RegisterActivity extends FirebaseActivity {
    private RegisterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.register));

        // A new fragment is made on every onCreate, and replace swaps it in for any fragment
        // already in the container.
        fragment = new RegisterFragment();
        // The fragment reads the extras the caller put on the intent as its arguments.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back is held while the account call runs.
        if (fragment.allowBackNav) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }
}
