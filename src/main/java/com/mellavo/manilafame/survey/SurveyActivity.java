/*
 * Hosts the PollFragment from getNewInstance in main_container, under a toolbar with up navigation
 * titled from the EXTRA_TITLE extra. The screen opts out of the base class's event updates:
 * listenToEvent answers false and eventOutput does nothing.
 */
package com.mellavo.manilafame.survey;

import android.os.Bundle;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.feedback.PollFragment;
import com.mellavo.manilafame.ui.FirebaseActivity;

/**
 * Hosts the event's poll under a toolbar titled from the EXTRA_TITLE intent extra.
 */
public class SurveyActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));
        // Only on first creation; after recreation the fragment manager restores the poll fragment
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, PollFragment.getNewInstance())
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
