/*
 * The Maps tab shows venue maps read from the content database. onStart attaches a value listener
 * through Venue.query, and onStop removes it. Each change refills dataList and then calls
 * updateUI. updateUI chooses what to show from the number of venues: with more than one, a spinner
 * whose selection loads that venue's map through onItemSelected; with exactly one, its name and
 * map; with none, a default image. dataList is shared by the listener, updateUI, onItemSelected
 * and the spinner's adapter.
 */
package com.mellavo.manilafame.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Venue;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * The Maps tab: the venue maps under "maps". One venue shows its name as a label; several get a
 * spinner, and the selected venue's map is shown.
 */
public class VenueMapFragment extends FirebaseFragment implements AdapterView.OnItemSelectedListener {

    private PhotoView ivVenueMap;
    private Spinner spinnerVenues;
    private TextView singleVenue;
    private View containerVenueLabel;

    /**
     * The same list object is passed to each new VenueAdapter, so a position in the spinner is
     * also an index into this list.
     */
    private List<Venue> dataList = new ArrayList<>();
    private DatabaseReference venueDatabaseReference;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_info_schedule, container, false);

        ivVenueMap = rootView.findViewById(R.id.image_map);
        // Zooming is enabled so the map image can be pinch-zoomed.
        ivVenueMap.setZoomable(true);

        containerVenueLabel = rootView.findViewById(R.id.container_spinner);
        singleVenue = rootView.findViewById(R.id.tv_single_venue);
        spinnerVenues = rootView.findViewById(R.id.sp_venue);

        setupCustomActionBar(rootView, getActivity().getResources().getColor(R.color.primaryColor), false, getString(R.string.navigation_maps));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The returned reference is stored so onStop can remove this same listener instance.
        venueDatabaseReference = Venue.query(contentDatabaseReference, "", venueValueListener);
    }

    @Override
    public void onStop() {
        if (venueDatabaseReference != null) {
            venueDatabaseReference.removeEventListener(venueValueListener);
        }
        super.onStop();
    }

    private ValueEventListener venueValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The list is cleared first, so each snapshot replaces the previous venues instead of
            // adding to them.
            dataList.clear();
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                dataList.add(snapshot.getValue(Venue.class));
            }
            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On a cancelled read the UI still redraws from whatever dataList holds, which is the
            // last data delivered or an empty list.
            updateUI();
        }
    };

    private void updateUI() {
        // The listener can fire after the fragment is detached. Without this guard, getActivity
        // and the views would be used with no host.
        if (!isAdded()) {
            return;
        }
        if (dataList.size() > 1) {
            // The map is loaded by onItemSelected, which the spinner fires for its first selection.
            singleVenue.setVisibility(View.GONE);
            spinnerVenues.setOnItemSelectedListener(this);
            // A new adapter is created on every change, so the spinner rebuilds from the current
            // dataList.
            spinnerVenues.setAdapter(new VenueAdapter(getActivity(), dataList));
            containerVenueLabel.setVisibility(View.VISIBLE);
        } else if (dataList.size() == 1) {
            // A single venue has no spinner, so its map is loaded here directly.
            AppUtils.applyImageCache(context, dataList.get(0).url, ivVenueMap, R.drawable.ic_image_default);
            containerVenueLabel.setVisibility(View.GONE);
            singleVenue.setVisibility(View.VISIBLE);
            singleVenue.setText(dataList.get(0).name);
        } else {
            // With no venues both labels are hidden and only the placeholder image is shown.
            ivVenueMap.setImageResource(R.drawable.ic_image_default);
            singleVenue.setVisibility(View.GONE);
            containerVenueLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes dataList, the same list that backs the spinner's adapter, so the
        // selected row always matches its venue's map URL.
        AppUtils.applyImageCache(context, dataList.get(position).url, ivVenueMap, R.drawable.ic_image_default);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
