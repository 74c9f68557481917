/*
 * Hosts the schedule fragment in a plain container. The launching intent's extras are passed
 * through as the fragment's arguments so an EXTRA_VENUE_ID reaches it, and the fragment is tagged
 * with the navigation_schedule string.
 */
package com.mellavo.manilafame.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;

public class InfoScheduleActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_fragment);

        final Fragment fragment = new InfoScheduleFragment();
        // Null extras leave the fragment with no arguments, so it queries without a venue id.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment, getString(R.string.navigation_schedule)).commit();
    }

    @Override
    public void eventOutput(Event event) {

    }

    @Override
    public boolean listenToEvent() {
        return false;
    }
}
