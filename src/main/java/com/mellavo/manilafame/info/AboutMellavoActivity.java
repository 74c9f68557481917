/*
 * Shows details for the party behind the event, read from the same Event record. The activity sets
 * a toolbar titled from EXTRA_TITLE, logs an analytics view keyed by the stored event code, and
 * hosts a fragment. From onStart to onStop the fragment listens to the event node. Each callback
 * fills the screen from the record's ptc fields, or shows an error toast and closes the activity
 * when no usable event is loaded.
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

public class AboutMellavoActivity extends FirebaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        // Setup ActionBar
        final String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, title);

        AnalyticsUtils.sendEvent("view_mellavo_detail", "item_name",
                PreferencesWrapper.getEventCode(this));

        // Only on first creation; on recreation the fragment manager restores the fragment, and
        // replacing again would build a second one.
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new AboutMellavoFragment()).commit();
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
     * Keeps the views found in onCreateView and the last Event read, which updateUI uses; it must
     * not run before the view is created.
     */
    public static class AboutMellavoFragment extends FirebaseFragment {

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
         * Validity is judged by event.name, while every value shown comes from the ptc fields. The
         * description falls back to an empty string. The link row is hidden with GONE when ptcUrl
         * is empty; otherwise label_url_info is formatted with ptcUrl as its single argument.
         */
        protected void updateUI() {
            if(event == null || TextUtils.isEmpty(event.name)) {
                Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                getActivity().finish();

            } else {
                tvEventName.setText(event.ptcName);
                tvEventDesc.setText(TextUtils.isEmpty(event.ptcDesc)? "" : event.ptcDesc);
                if(!TextUtils.isEmpty(event.ptcUrl)) {
                    tvEventLink.setText(String.format(getString(R.string.label_url_info), event.ptcUrl));
                    tvEventLink.setVisibility(View.VISIBLE);
                } else {
                    tvEventLink.setVisibility(View.GONE);
                }

                AppUtils.applyImageCache(context, event.ptcLogoUrl, ivLogo, R.drawable.default_header_banner);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // The returned reference is stored so onStop detaches the same listener; it is
            // attached again on each start.
            eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);

        }

        @Override
        public void onStop() {
            // The guard covers a stop that had no query stored before it.
            if(eventDatabaseReference != null) {
                eventDatabaseReference.removeEventListener(eventValueListener);
            }
            super.onStop();
        }

        private ValueEventListener eventValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing snapshot keeps the previous event. On the first load that is null, so
                // updateUI shows the error and finishes.
                if(dataSnapshot.exists()) {
                    event = dataSnapshot.getValue(Event.class);
                }
                updateUI();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The UI is refreshed even on cancellation. With nothing loaded, this ends in the
                // error toast and finish.
                DebugLog.w(AboutMellavoFragment.this, "onCancelled databaseError:" + (databaseError != null? databaseError.getDetails() : "NULL:") + "***");
                updateUI();
            }
        };
    }
}
