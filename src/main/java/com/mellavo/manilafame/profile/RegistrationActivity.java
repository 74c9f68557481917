/*
 * Shows RegistrationFragment inside a toolbar layout, with the visitor-type title and the starting
 * intent's extras as its arguments.
 */
package com.mellavo.manilafame.profile;

import android.os.Bundle;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;

public class RegistrationActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.navigation_visitor_type));

        RegistrationFragment fragment = new RegistrationFragment();
        // The fragment gets the same extras the activity was started with.
        fragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, fragment)
                .commit();
    }

    @Override
    public boolean listenToEvent() {
        // Returns false to the FirebaseActivity listenToEvent callback; eventOutput below does
        // nothing.
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }


}
