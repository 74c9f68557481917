/*
 * Shows a zoomable venue map for the schedule. onCreate reads an optional venue id from the
 * arguments; onStart queries the schedule node for it through Venue.query, and onStop detaches
 * that listener. Each data callback rebuilds dataList from the snapshot's children and calls
 * updateUI. updateUI picks a layout by list size: a spinner for several venues, a single name
 * label for one, or the default image for none. Spinner selections then load the chosen venue's
 * map url into the PhotoView.
 */
package com.mellavo.manilafame.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Venue;
import com.mellavo.manilafame.map.VenueAdapter;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class InfoScheduleFragment extends FirebaseFragment implements AdapterView.OnItemSelectedListener{

    private PhotoView       ivVenueMap;
    private Spinner         spinnerVenues;
    private TextView        singleVenue;

    /**
     * Stays null when the arguments lack EXTRA_VENUE_ID, and is passed to the query as it stands.
     */
    private String                          venueId;
    /**
     * Shared between the listener, updateUI and onItemSelected. The spinner adapter is built over
     * this same list, so spinner positions index it directly.
     */
    private List<Venue>                     dataList = new ArrayList<>();
    private DatabaseReference               venueDatabaseReference;

    private View                            containerVenueLabel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.sendEvent("view_venue_map", "item_name",
                PreferencesWrapper.getEventCode(getActivity()));
        if(getArguments() != null && getArguments().containsKey("com.mellavo.eesy.EXTRA_VENUE_ID")) {
            venueId = getArguments().getString("com.mellavo.eesy.EXTRA_VENUE_ID");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.container_info_schedule, container, false);

        ivVenueMap = rootView.findViewById(R.id.image_map);
        ivVenueMap.setZoomable(true);

        containerVenueLabel = rootView.findViewById(R.id.container_spinner);
        singleVenue = rootView.findViewById(R.id.tv_single_venue);
        spinnerVenues = rootView.findViewById(R.id.sp_venue);

        setupCustomActionBar(rootView, getActivity().getResources().getColor(R.color.primaryColor), true, getString(R.string.navigation_schedule));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        venueDatabaseReference = Venue.query(contentDatabaseReference, Venue.KEY_NODE_SCHEDULE, venueId, venueValueListener);
    }

    @Override
    public void onStop() {
        if(venueDatabaseReference != null) {
            venueDatabaseReference.removeEventListener(venueValueListener);
        }
        super.onStop();
    }

    private ValueEventListener venueValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(InfoScheduleFragment.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null? dataSnapshot.toString() : "NULL") +"***");
            // Cleared first so each callback reflects only the current snapshot. A missing
            // snapshot therefore yields an empty list and the no-venue layout.
            dataList.clear();
            if(dataSnapshot.exists()) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    final Venue venue = snapshot.getValue(Venue.class);
                    // contains compares with Venue.equals, so a child equal to one already added
                    // is dropped; for children A, B, A the list becomes A, B.
                    if(!dataList.contains(venue)) {
                        dataList.add(venue);
                    }
                }
            }
            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            updateUI();
        }
    };

    protected void updateUI() {
        // The callback can arrive after the fragment is detached, when getActivity and the views
        // may no longer be usable, so nothing is touched then.
        if (!isAdded()) {
            return;
        }
        DebugLog.w(this, "updateUI venues:" + (dataList != null? dataList.size() : "NULL") + "***");
        if(dataList != null) {
            // With two or more venues, the spinner shows and the single label hides. The map image
            // is not loaded here but by onItemSelected once the spinner reports a selection.
            if(dataList.size() > 1) {
                final VenueAdapter adapter = new VenueAdapter(getActivity(), dataList);

                singleVenue.setVisibility(View.GONE);

                spinnerVenues.setOnItemSelectedListener(this);
                spinnerVenues.setAdapter(adapter);

                containerVenueLabel.setVisibility(View.VISIBLE);

            } else if (dataList.size() == 1){
                // With exactly one venue, its url goes straight to the map and its name to the
                // label, with no spinner shown.
                AppUtils.applyImageCache(context, dataList.get(0).url, ivVenueMap, R.drawable.ic_image_default);

                containerVenueLabel.setVisibility(View.GONE);
                singleVenue.setVisibility(View.VISIBLE);
                singleVenue.setText(dataList.get(0).name);

            } else {
                ivVenueMap.setImageResource(R.drawable.ic_image_default);
                singleVenue.setVisibility(View.GONE);
                containerVenueLabel.setVisibility(View.GONE);
            }

        } else {
            ivVenueMap.setImageResource(R.drawable.ic_image_default);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i comes from the adapter built over dataList, so it indexes that list. A venue
        // with an empty url leaves the current image in place.
        Venue map = dataList.get(i);
        if(map != null && !TextUtils.isEmpty(map.url)) {
            AppUtils.applyImageCache(context, map.url, ivVenueMap, R.drawable.ic_image_default);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
