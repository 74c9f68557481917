/*
 * Screen that shows a buyer profile. It sets the toolbar layout, then places a
 * BuyerProfileFragment that receives this activity's intent extras unchanged as its arguments. It
 * answers false to FirebaseActivity's listenToEvent, and its eventOutput does nothing.
 */
package com.mellavo.manilafame.expert;

import android.os.Bundle;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;

/**
 * Hosts BuyerProfileFragment with the intent extras as its arguments.
 */
public class BuyerProfileActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.navigation_exhibitor));

        BuyerProfileFragment fragment = new BuyerProfileFragment();
        // The fragment receives the extras Bundle itself, so any key the caller puts in the intent
        // is visible to the fragment.
        fragment.setArguments(getIntent().getExtras());
        // replace swaps out anything already in main_container rather than adding a second
        // fragment on top of it.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }
}
