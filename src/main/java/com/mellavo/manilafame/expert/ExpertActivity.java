/*
 * Hosts ExpertsFragment in the toolbar container layout, titled by the EXTRA_TITLE intent extra,
 * and records an experts screen view for analytics.
 */
package com.mellavo.manilafame.expert;

import android.os.Bundle;

import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.util.PreferencesWrapper;

public class ExpertActivity extends FirebaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));
        // Runs before the savedInstanceState check, so a view_experts event tagged with the stored
        // event code is sent on every creation, recreations included.
        AnalyticsUtils.sendEvent("view_experts", "item_name", PreferencesWrapper.getEventCode(this));
        // Skipped on recreation because the fragment manager restores the fragment already added.
        if (savedInstanceState == null) {
            // During initial setup, plug in the experts fragment.
            if (findViewById(R.id.main_container) != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, new ExpertsFragment())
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
