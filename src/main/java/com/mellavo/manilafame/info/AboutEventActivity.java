/*
 * Shows details of the current event. The activity sets a toolbar titled from the intent's
 * EXTRA_TITLE extra, logs an analytics view keyed by the stored event code, and hosts a fragment.
 * From onStart to onStop the fragment keeps a Firebase value listener on the event node. On every
 * callback it either fills name, description, link and logo from the loaded Event, or shows an
 * error toast and closes the activity when no usable event is available.
 */
package com.mellavo.manilafame.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

public class AboutEventActivity extends FirebaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        // Setup ActionBar
        final String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, title);

        AnalyticsUtils.sendEvent("view_event_detail", "item_name",
                PreferencesWrapper.getEventCode(this));

        // This runs only on first creation. After a configuration change the fragment manager
        // restores the existing fragment, so replacing here again would build a second one.
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new AboutEventFragment()).commit();
        }
    }

    @Override
    public void eventOutput(Event event) {

    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    /**
     * Holds the view references found in onCreateView and the last Event read from the database.
     * updateUI relies on both, so it must only run after the view exists.
     */
    public static class AboutEventFragment extends FirebaseFragment {

        private ImageView                   ivLogo;
        private TextView                    tvEventName;
        private TextView                    tvEventDesc;
        private TextView                    tvEventLink;
        private DatabaseReference           eventDatabaseReference;

        private Event                       event;

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.detail_event, container, false);
            tvEventName = rootView.findViewById(R.id.tv_name);
            tvEventDesc = rootView.findViewById(R.id.tv_description);
            tvEventLink = rootView.findViewById(R.id.tv_link);
            ivLogo = rootView.findViewById(R.id.iv_company);

            return rootView;

        }

        /**
         * Chooses between an error exit and a filled screen; a null event, or one whose name is
         * empty, counts as invalid. The description falls back to an empty string. With no
         * eventUrl the link row is hidden with GONE rather than left blank, so it takes no space.
         * With a url, label_url_info is formatted with it as the single argument.
         */
        protected void updateUI() {
            if(event == null || TextUtils.isEmpty(event.name)) {
                Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                getActivity().finish();

            } else {
                tvEventName.setText(event.name);
                tvEventDesc.setText(TextUtils.isEmpty(event.description)? "" : event.description);
                if(!TextUtils.isEmpty(event.eventUrl)) {
                    tvEventLink.setText(String.format(getString(R.string.label_url_info), event.eventUrl));
                    tvEventLink.setVisibility(View.VISIBLE);
                } else {
                    tvEventLink.setVisibility(View.GONE);
                }

                AppUtils.applyImageCache(context, event.eventLogoUrl, ivLogo, R.drawable.default_header_banner);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Keeps the reference returned by the query so onStop can detach the same listener
            // from it; the listener is attached again on each start.
            eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);

        }

        @Override
        public void onStop() {
            // The null check covers a stop that had no query stored before it.
            if(eventDatabaseReference != null) {
                eventDatabaseReference.removeEventListener(eventValueListener);
            }
            super.onStop();
        }

        private ValueEventListener eventValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing snapshot leaves event unchanged. On the first load event stays null,
                // so updateUI closes the activity; on later updates the event shown before is
                // kept.
                if(dataSnapshot.exists()) {
                    event = dataSnapshot.getValue(Event.class);
                }
                updateUI();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation the UI is still refreshed. With no event loaded yet, that means
                // the error toast and finish.
                DebugLog.w(AboutEventFragment.this, "onCancelled databaseError:" + (databaseError != null? databaseError.getDetails() : "NULL:") + "***");
                updateUI();
            }
        };
    }
}
