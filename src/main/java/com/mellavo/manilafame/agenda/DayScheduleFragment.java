/*
 * Shows one day's agenda as a sectioned list, with a banner row on top and one section per start
 * time. onCreate reads the day and the bookmark preference, and onCreateView builds the list and
 * its empty view. Each onStart works out the bounds of that day and, when bookmarks are allowed,
 * registers a child listener and a MyAgenda change listener. It then starts SetContentUITask,
 * which parses the stored agenda on a pool thread and ends in updateUI, a full rebuild of the
 * sections. onStop removes the listeners added in onStart.
 */
package com.mellavo.manilafame.agenda;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aplit.dev.wrappers.JSONArrayWrapper;
import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Agenda;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.MyAgenda;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.ui.ListAction;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.util.NavigationUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DayScheduleFragment extends FirebaseFragment implements ListAction.OnItemListener<Agenda> {

    /**
     * Argument key for a timestamp inside the day to show; with no arguments dateInMillis stays 0,
     * and when only the key is missing it becomes -1.
     */
    public static final String EXTRA_START = "com.mellavo.eesy.EXTRA_START";

    /**
     * Read once in onCreate; when false, no child or Realm listeners are registered and sections
     * are built without the realm.
     */
    private boolean isBookmarkAllowed;
    private long dateInMillis;
    /**
     * Replaced as a whole by SetContentUITask and read by updateUI on the main thread; it starts
     * empty, so the empty view shows until a parse succeeds.
     */
    private List<Agenda> dataList;

    private CustomLinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private View emptyView;
    private DatabaseReference agendaChildDatabaseReference;
    private RealmResults<MyAgenda> myAgendaResults;

    private Event event;
    /**
     * Only removals act: the removed agenda's id is passed to MyAgenda.removeNonExistentEntry with
     * the shared realm, and the other callbacks do nothing.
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
            MyAgenda.removeNonExistentEntry(Agenda.parse(dataSnapshot).id, defaultRealm);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null)
            dateInMillis = extras.getLong(EXTRA_START, -1);
        DebugLog.w(this, "dateInMillis:" + dateInMillis + "***");
        dataList = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to true when the preference has never been written.
        isBookmarkAllowed = prefs.getBoolean(NavigationUtils.TAG_PROFILE_MYSCHED, true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_recyclerview, container, false);
        refreshLayout = rootView.findViewById(R.id.swiperefresh);
        // The refresh layout serves only as a progress indicator, so pull-to-refresh is turned
        // off.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        // Shown in place of the list whenever dataList is empty.
        emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_empty_sched, getString(R.string.empty_schedule_main), getString(R.string.empty_schedule_desc));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Turned off again at the end of the updateUI runnable.
        refreshLayout.setRefreshing(true);
        try {
            // The same start and end both bound the remote query and select the stored agenda
            // string in SetContentUITask.
            long start = TimeUtils.getStartOfDay(dateInMillis);
            long end = TimeUtils.getEndOfDay(dateInMillis);
            if (isBookmarkAllowed) {
                agendaChildDatabaseReference = Agenda.query(contentDatabaseReference, start, end, agendaChildListener);
                RealmQuery<MyAgenda> mRealmQuery = defaultRealm.where(MyAgenda.class);
                if (mRealmQuery != null && mRealmQuery.findAll() != null) {
                    // Kept in a field so onStop can detach the listener; any change to MyAgenda
                    // rows triggers a full updateUI rebuild.
                    myAgendaResults = mRealmQuery.findAll();
                    myAgendaResults
                            .addChangeListener(new RealmChangeListener<RealmResults<MyAgenda>>() {
                                @Override
                                public void onChange(RealmResults<MyAgenda> element) {
                                    updateUI();
                                }
                            });
                }
            }
            String eventString = PreferencesWrapper.getContentProperties(getActivity());
            if (JSONObjectWrapper.isValid(eventString)) {
                JSONObjectWrapper eventJSON = new JSONObjectWrapper(eventString);
                event = new Event(eventJSON);
                // A "banner" section exists only after an earlier updateUI added it, so on the
                // first start this is null and the banner is set during the rebuild instead.
                BannerSection bannerSection = (BannerSection) sectionedRecyclerViewAdapter.getSection("banner");
                if (bannerSection != null && event != null) {
                    bannerSection.setImageUrl(event.bannerUrl);
                    sectionedRecyclerViewAdapter.notifyItemChanged(0);
                }
            }
            // Passed as start, end; the task reads them in that order.
            new SetContentUITask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{start, end});
        } catch (JSONException e) {
            PrintException.print(getActivity(), e);
        }
    }

    @Override
    public void onStop() {
        // Each onStart registers fresh listeners, so removing them here keeps them from piling up
        // over start and stop cycles.
        if (agendaChildDatabaseReference != null)
            agendaChildDatabaseReference.removeEventListener(agendaChildListener);
        if (myAgendaResults != null)
            myAgendaResults.removeAllChangeListeners();
        super.onStop();
    }

    @Override
    public void onItemClick(Agenda entry) {
        // Nothing happens without a non-empty id; the analytics name joins event code and id, e.g.
        // code "ABC" and id "42" give "ABC_42".
        if (entry != null && !TextUtils.isEmpty(entry.id)) {
            AnalyticsUtils.sendEvent("view_session_detail", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + entry.id);

            Intent intent = new Intent(context, AgendaDetailActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", entry.id);
            startActivity(intent);
        }
    }

    /**
     * Parses the stored agenda for [start, end] and sorts it by start time. It returns false when
     * the stored string is not a valid array; the list then stays as it was, and updateUI still
     * stops the indicator and shows it (or the empty view).
     */
    private class SetContentUITask extends AsyncTask<Long, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Long... params) {
            long start = params[0];
            long end = params[1];
            try {
                String agendaStr = PreferencesWrapper.getContentAgenda(context, start, end);
                if (JSONArrayWrapper.isValid(agendaStr)) {
                    JSONArrayWrapper arrayAgenda = new JSONArrayWrapper(agendaStr);
                    // A new list is filled and only then assigned, so entries from a previous parse
                    // never mix in and updateUI never iterates a list that is still filling.
                    List<Agenda> newList = new ArrayList<>();
                    for (int ctr = 0; ctr < arrayAgenda.length(); ctr++) {
                        JSONObjectWrapper objAgenda = arrayAgenda.getJSONObjectWrapper(ctr);
                        Agenda entry = new Agenda(objAgenda);
                        DebugLog.w(DayScheduleFragment.this ,"SetContentUITask agenda id:" + entry.id + "|title:" + (entry.program != null ? entry.program : "NULL") + "***");
                        newList.add(entry);
                    }

                    Collections.sort(newList, new Comparator<Agenda>() {
                        @Override
                        public int compare(Agenda o1, Agenda o2) {
                            // Earlier start first, e.g. 09:00 against 10:30 differs by -5400000
                            // ms, so o1 sorts before o2.
                            return (int) (o1.getTimeStart() - o2.getTimeStart());
                        }
                    });
                    dataList = newList;

                    return true;
                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            // Runs whether or not parsing succeeded, so the indicator is always cleared while the
            // fragment is added.
            updateUI();
        }
    }

    protected void updateUI() {
        // Both callers run on the main thread, so the rebuild is queued there and runs after the
        // current callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                boolean isFragmentAdded = isAdded();
                DebugLog.w(DayScheduleFragment.this, "updateUI isAdded:" + isFragmentAdded + "***");
                // The task can finish after the fragment is detached; views are then left alone.
                if (!isFragmentAdded)
                    return;
                // When empty, only visibility changes and any sections already in the adapter
                // stay.
                if (dataList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Every call rebuilds all sections; the banner is re-added under the key
                    // "banner" so onStart can find it later.
                    sectionedRecyclerViewAdapter.removeAllSections();
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    BannerSection bannerSection = new BannerSection(context, R.layout.item_banner);
                    bannerSection.setImageUrl(event == null ? null : event.bannerUrl);
                    sectionedRecyclerViewAdapter.addSection("banner", bannerSection);

                    int sectionedPosition = 0;
                    int itemCount = 0;
                    AgendaSection section;
                    // Insertion order is kept, and dataList is sorted by start, so sections come
                    // out in time order; entries at 9:00, 9:00 and 10:30 give two groups of 2 and
                    // 1.
                    Map<Long, List<Agenda>> agendaMap = new LinkedHashMap<>();
                    for (Agenda entry : dataList) {
                        DebugLog.w(DayScheduleFragment.this, "updateUI mapping agendaTime:" + entry.timeStart + "|title:" + entry.program + "***");
                        if (agendaMap.containsKey(entry.getTimeStart())) {
                            List<Agenda> agendaList = agendaMap.get(entry.getTimeStart());
                            agendaList.add(entry);
                        } else {
                            List<Agenda> agendaList = new ArrayList<>();
                            agendaList.add(entry);
                            agendaMap.put(entry.getTimeStart(), agendaList);
                        }
                    }

                    for (Map.Entry<Long, List<Agenda>> entry : agendaMap.entrySet()) {
                        List<Agenda> agendaList = entry.getValue();
                        // Within one slot the order is by id as strings, so "10" comes before "9".
                        Collections.sort(agendaList, new Comparator<Agenda>() {
                            @Override
                            public int compare(Agenda o1, Agenda o2) {
                                return o1.id.compareTo(o2.id);
                            }
                        });

                        if (isBookmarkAllowed) {
                            // Only with bookmarks allowed does the section receive the shared
                            // realm.
                            section = new AgendaSection(agendaList, defaultRealm);
                        } else {
                            section = new AgendaSection(agendaList);
                        }

                        // The section end comes from the last entry after the id sort; -1 means no
                        // end time, so the end of the slot's day is used.
                        Agenda last = agendaList.get(agendaList.size() - 1);
                        long end = last.getTimeEnd() != -1 ? last.getTimeEnd() : TimeUtils.getEndOfDay(entry.getKey());
                        section.setSectionTime(entry.getKey(), end);
                        section.setItemListener(DayScheduleFragment.this);
                        sectionedRecyclerViewAdapter.addSection(section);

                        // The last ongoing slot wins; sectionedPosition counts header rows without
                        // the banner, so slots of 2 and 3 items have headers at 0 and 3.
                        if (TimeUtils.isSessionOnGoing(entry.getKey(), end)) {
                            sectionedPosition = itemCount;
                        }
                        // each section takes its items plus one header row
                        itemCount += agendaList.size() + 1;
                    }
                    agendaMap.clear();
                    sectionedRecyclerViewAdapter.notifyDataSetChanged();

                    // A value of 0, whether the first slot is ongoing or none is, leaves the list
                    // at the top; a slot header at 3 scrolls to row 4.
                    if (sectionedPosition > 0) {
                        // The banner row comes first, so the slot's header is one row further.
                        layoutManager.scrollToPositionWithOffset(sectionedPosition + 1, 0);
                    }
                }
                // Runs in both branches, so the indicator stops whether or not there are entries.
                refreshLayout.setRefreshing(false);
            }
        });
    }


}
