/*
 * Hosts NotificationFragment in main_container under a toolbar with up navigation and the
 * notifications title. The screen opts out of the base class's event updates: listenToEvent
 * answers false and eventOutput does nothing.
 */
package com.mellavo.manilafame.notification;

import android.os.Bundle;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;

/**
 * Hosts NotificationFragment under the notifications toolbar.
 */
public class NotificationActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.navigation_notifications));
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // a new replace would swap that one for a fresh copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new NotificationFragment())
                    .commit();
        }
    }

    @Override
    public void eventOutput(Event event) {

    }

    @Override
    public boolean listenToEvent() {
        return false;
    }
}
