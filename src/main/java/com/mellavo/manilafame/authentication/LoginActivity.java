/*
 * Puts LoginFragment inside the toolbar container and holds Back while the fragment's sign-in call
 * runs.
 */
package com.mellavo.manilafame.authentication;

import android.os.Bundle;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;

/**
 * Hosts LoginFragment, the email sign-in form.
 */
public class LoginActivity extends FirebaseActivity {
    /**
     * Kept so onBackPressed can read the fragment's allowBackNav flag.
     */
    private LoginFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.login));

        fragment = new LoginFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back is held while the sign-in call runs.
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
