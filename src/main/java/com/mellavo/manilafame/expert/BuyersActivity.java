/*
 * Hosts BuyersFragment in the toolbar container layout, titled by the EXTRA_TITLE intent extra.
 */
package com.mellavo.manilafame.expert;

import android.os.Bundle;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;

public class BuyersActivity extends FirebaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));
        // Only on a first creation: after recreation the fragment manager restores the
        // BuyersFragment already added, and replacing it would discard that instance and its
        // state.
        if (savedInstanceState == null) {
            // During initial setup, plug in the buyers fragment.
            if (findViewById(R.id.main_container) != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, new BuyersFragment())
                        .commit();
            }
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
