/*
 * Lists the user's saved agenda entries from the default Realm, grouped into sections by category
 * label, with an empty-state view whose message shows an add icon in place of "+". On start it
 * listens to the exhibitor node in Firebase, so that removing an exhibitor deletes its stored
 * agenda entry, and subscribes to Realm changes so the list is rebuilt. Both listeners are
 * detached in onStop. Tapping an entry opens the exhibitor profile with that entry's id.
 */
package com.mellavo.manilafame.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.agenda.MyAgendaSection;
import com.mellavo.manilafame.company.ExhibitorProfileActivity;
import com.mellavo.manilafame.data.model.Exhibitor;
import com.mellavo.manilafame.data.model.MyAgenda;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySchedFragment extends FirebaseFragment implements MyAgendaSection.OnMyAgendaActionListener {
    private View emptyView;

    private RecyclerView recyclerView;
    private CustomLinearLayoutManager layoutManager;
    private SectionedRecyclerViewAdapter adapter;

    /**
     * Live Realm results, queried again on each start when a Realm is present.
     */
    private RealmResults<MyAgenda> dataList;
    /**
     * Stored so onStop can remove the listener from the same reference it was attached to.
     */
    private DatabaseReference exhibitorDatabaseReference;

    public MySchedFragment() {}

    /**
     * Only removals are acted on. A removed exhibitor's id removes the matching stored agenda
     * entry.
     */
    private ChildEventListener agendaChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            // Exhibitor.parse turns the removed snapshot into an Exhibitor, and its id is used to
            // find the matching agenda entry.
            Exhibitor exhibitor = Exhibitor.parse(dataSnapshot);

            MyAgenda.removeNonExistentEntry(exhibitor.id, defaultRealm);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // A listener is attached on every start and removed in onStop.
        exhibitorDatabaseReference = Exhibitor.query(contentDatabaseReference, agendaChildListener);

        // Without a Realm, dataList is not queried again and updateUI works from its current
        // value.
        if (defaultRealm != null) {
            dataList = defaultRealm.where(MyAgenda.class).findAll();
            dataList.addChangeListener(new RealmChangeListener<RealmResults<MyAgenda>>() {
                @Override
                public void onChange(RealmResults<MyAgenda> posts) {
                    updateUI();
                }
            });

            // update database and firebase entries
            MyAgenda.updateMyAgendaRealm(dataList, defaultRealm, contentDatabaseReference);
        }

        // Called directly so the list shows without waiting for the first change notification.
        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (exhibitorDatabaseReference != null) {
            exhibitorDatabaseReference.removeEventListener(agendaChildListener);
        }
        // onStart queries the agenda again with a new change listener.
        if (dataList != null) {
            dataList.removeAllChangeListeners();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsUtils.sendEvent("view_myschedule", "item_name", PreferencesWrapper.getEventCode(getActivity()));

        View root = inflater.inflate(R.layout.container_recyclerview, container, false);

        SpannableString spannableString = new SpannableString(getString(R.string.empty_mysched_desc));
        // The first "+" in the message is covered by the add icon. The icon is given its intrinsic
        // size as bounds, so the span has a size to draw at.
        int position = spannableString.toString().indexOf("+");
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_small);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        spannableString.setSpan(imageSpan, position, position + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        emptyView = UIUtils.setEmptyView(root, R.drawable.ic_empty_my_sched, getString(R.string.navigation_favorites), spannableString);

        SwipeRefreshLayout swipeRefreshLayout = root.findViewById(R.id.swiperefresh);
        // The refresh gesture is disabled; the list changes only through the Realm listener and
        // onStart.
        swipeRefreshLayout.setEnabled(false);

        recyclerView = root.findViewById(R.id.recyclerview);
        layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        return root;
    }

    protected void updateUI() {
        // Realm and Firebase callbacks can arrive after the fragment is detached, so it returns
        // early then.
        if (!isAdded()) {
            return;
        }

        if (dataList == null || dataList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Every update rebuilds all sections from scratch.
            adapter.removeAllSections();

            // LinkedHashMap keeps categories in the order they are first seen; labels A, B, A give
            // section A with two entries, then B.
            Map<String, List<MyAgenda>> items = new LinkedHashMap<>();

            // prepare items based on categories
            for (MyAgenda agenda : dataList) {
                if (items.containsKey(agenda.getCategoryLabel())) {
                    items.get(agenda.getCategoryLabel()).add(agenda);
                } else {
                    List<MyAgenda> list = new ArrayList<>();
                    list.add(agenda);
                    items.put(agenda.getCategoryLabel(), list);
                }
            }

            if (items.size() > 0) {
                for (Map.Entry<String, List<MyAgenda>> entry : items.entrySet()) {
                    List<MyAgenda> itemList = entry.getValue();

                    MyAgendaSection section = new MyAgendaSection(getActivity(), itemList);
                    section.setLabel(entry.getKey());
                    section.setItemListener(this);

                    // The category label is the section tag, and it is unique because it is a map
                    // key.
                    adapter.addSection(entry.getKey(), section);
                }
                items.clear();

                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewDetail(MyAgenda agenda) {
        if (agenda != null) {
            Intent detailIntent = new Intent(getActivity(), ExhibitorProfileActivity.class);
            // The entry's id is passed to the exhibitor profile screen.
            detailIntent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agenda.getId());

            startActivity(detailIntent);
        }
    }
}
