/*
 * Shows the event's exhibitors in a sectioned list with a banner, built from one of three sources:
 * a Firebase listener subscribed in onStart, a background filter query when checked filters exist,
 * or a debounced text search of the local store. A Firebase list is shown first and then copied
 * into the local store by SaveExhibitorsTask, so later searches and filter queries read that
 * store. dataList holds what is on screen, and updateUI rebuilds every section from it. The task
 * fields and wait flags let a search that arrives while a task is busy be deferred: the task's
 * onPostExecute re-posts the same searchRunnable when it finishes.
 */
package com.mellavo.manilafame.company;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.agenda.BannerSection;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.Exhibitor;
import com.mellavo.manilafame.data.model.Filter;
import com.mellavo.manilafame.data.model.MyAgenda;
import com.mellavo.manilafame.database.ContentManager;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.ui.ListAction;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Company Fragment
 */

public class ExhibitorsFragment extends FirebaseFragment
        implements ListAction.OnItemListener<Exhibitor>, TextWatcher {
    /**
     * Set only when onStart subscribes through Exhibitor.query; onStop removes the listener from
     * it. It stays null when onStart took the filter path, and onStop then has nothing to remove.
     */
    private DatabaseReference exhibitorDatabaseReference;

    private RecyclerView recyclerView;
    private SectionedRecyclerViewAdapter adapter;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds at most one pending debounced search, because onTextChanged removes the previous
     * runnable before posting a new one.
     */
    private Handler searchHandler = new Handler();
    /**
     * The latest search, with its text fixed when it was created. Both tasks re-post this same
     * object when a wait flag is set, so a deferred search uses the text typed before the task
     * ended.
     */
    private Runnable searchRunnable;
    private SaveExhibitorsTask saveExhibitorsTask;
    private ApplyFiltersTask applyFiltersTask;
    /**
     * Set by a Firebase snapshot and cleared when SaveExhibitorsTask starts.
     */
    private boolean savingExhibitorsState = false;
    /**
     * Set when a search found SaveExhibitorsTask not yet finished; that task's onPostExecute
     * clears it and re-posts searchRunnable.
     */
    private boolean waitSavingExhibitorsState = false;
    /**
     * Set when a search found ApplyFiltersTask not yet finished; that task's onPostExecute clears
     * it and runs the search instead of updateUI.
     */
    private boolean waitApplyFilterState = false;

    /**
     * The list on screen. Snapshots and searches clear and refill it in place, and
     * ApplyFiltersTask replaces it with the task's own list.
     */
    private List<Exhibitor> dataList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_recyclerview_exhibitor, container, false);
        emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_empty_sched, getString(R.string.empty_exhibitors), getString(R.string.empty_exhibitors_desc));
        AppCompatEditText searchBox = rootView.findViewById(R.id.exhibitorSearchBox);
        refreshLayout = rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);//to avoid swipe down to refresh
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        // Every edit of the search box reaches onTextChanged, which debounces it into a store
        // query.
        searchBox.addTextChangedListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        RealmQuery<MyAgenda> realmQuery = defaultRealm.where(MyAgenda.class);
        if (realmQuery != null && realmQuery.findAll() != null) {
            RealmResults<MyAgenda> objects = realmQuery.findAll();
            objects.addChangeListener(new RealmChangeListener<RealmResults<MyAgenda>>() {
                @Override
                public void onChange(RealmResults<MyAgenda> elements) {

                }
            });
        }
        // Any non-null filter map, even an empty one, takes the filter path and skips Firebase.
        // Otherwise the spinner stays on until the listener's snapshot reaches updateUI.
        if (!checkApplyFilters()) {
            refreshLayout.setRefreshing(true);
            exhibitorDatabaseReference = Exhibitor.query(contentDatabaseReference, exhibitorEventListener);
        }
    }

    @Override
    public void onStop() {
        // Null when filters were applied in onStart instead of subscribing.
        if (exhibitorDatabaseReference != null) {
            exhibitorDatabaseReference.removeEventListener(exhibitorEventListener);
        }
        super.onStop();
    }

    /**
     * Rebuilds all sections from dataList on each call and stops the spinner at the end, except
     * when it starts a save. Calls made after the fragment is detached change nothing on screen
     * but still reach the final setRefreshing.
     */
    protected void updateUI() {
        try {
            DebugLog.w(getActivity(), "updateUI dataList:" + (dataList != null ? dataList.size() : "NULL") + "***");
            if (isAdded()) {
                if (dataList != null && !dataList.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Clearing first lets each call rebuild from scratch, so repeated calls do not
                    // stack duplicate sections.
                    adapter.removeAllSections();
                    String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
                    // A banner appears only when the stored content properties are valid JSON;
                    // otherwise the list starts directly with exhibitor sections.
                    if (JSONObjectWrapper.isValid(contentProperties)) {
                        JSONObjectWrapper json = new JSONObjectWrapper(contentProperties);
                        Event event = new Event(json);
                        if (adapter.getSection("banner") != null) {
                            BannerSection section = (BannerSection) adapter.getSection("banner");
                            section.setImageUrl(event.bannerUrl);
                            // The banner is the first section added, so its row is adapter
                            // position 0.
                            adapter.notifyItemChanged(0);
                        } else {
                            BannerSection bannerSection = new BannerSection(context, R.layout.item_banner);
                            bannerSection.setImageUrl(event.bannerUrl);
                            adapter.addSection("banner", bannerSection);
                        }
                    }

                    // Filters are application-wide state, shared with checkApplyFilters and the
                    // search runnable.
                    HashMap<String, Filter> checkedFilters = ((MainApp) getActivity().getApplication()).getCheckedFilters();
                    Map<String,List<Exhibitor>> categoryMap = new LinkedHashMap<>();
                    if (checkedFilters != null) {
                        // The category sort runs for any non-null map, even an empty one. It
                        // matters when filters are checked: the LinkedHashMap keeps keys in
                        // insertion order, so sections come out in ascending String order of
                        // category label.
                        Collections.sort(dataList, new Comparator<Exhibitor>() {
                            @Override
                            public int compare(Exhibitor o1, Exhibitor o2) {
                                return o1.categoryLabel.compareTo(o2.categoryLabel);
                            }
                        });
                    }
                    // Example: with filters checked and categories Food, Decor, Food, the sort
                    // gives Decor, Food, Food, and the map holds Decor with one exhibitor and Food
                    // with two, giving two titled sections. With a null or empty map, all three go
                    // under the single key "Exhibitors".
                    for(Exhibitor exhibitor: dataList) {
                        String key = "Exhibitors";
                        if (checkedFilters != null && checkedFilters.size() > 0) {
                            key = exhibitor.categoryLabel;
                        }
                        if (categoryMap.get(key) != null) {
                            categoryMap.get(key).add(exhibitor);
                        } else {
                            List<Exhibitor> exhibitors = new ArrayList<>();
                            exhibitors.add(exhibitor);
                            categoryMap.put(key, exhibitors);
                        }
                    }
                    for (Map.Entry<String, List<Exhibitor>> entry: categoryMap.entrySet()) {
                        List<Exhibitor> values =  entry.getValue();
                        // Within a section, Exhibitor.Sorter orders the entries, replacing the
                        // category order used for grouping.
                        Collections.sort(values, new Exhibitor.Sorter());
                        ExhibitorSection exhibitorsSection;
                        // Titled sections carry the category label as their header. Without
                        // filters, the untitled constructor builds the single section.
                        if (checkedFilters != null && checkedFilters.size() > 0) {
                            exhibitorsSection = new ExhibitorSection(getActivity(), defaultRealm, entry.getKey(), values, this);
                        } else {
                            exhibitorsSection = new ExhibitorSection(getActivity(), defaultRealm, values, this);
                        }
                        adapter.addSection(exhibitorsSection);
                    }
                    adapter.notifyDataSetChanged();

                    // The early return skips the setRefreshing(false) at the end, so the spinner
                    // stays on until SaveExhibitorsTask finishes. savingExhibitorsState is set
                    // only by a Firebase snapshot and cleared as its save starts, so lists read
                    // back from the local store are not written again.
                    if (savingExhibitorsState) {
                        savingExhibitorsState = false;
                        saveExhibitorsTask = new SaveExhibitorsTask();
                        // The task receives its own copy of dataList, which searches and filter
                        // tasks clear and refill. Saves run one after another.
                        saveExhibitorsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new ArrayList<>(dataList));
                        return;
                    }
                } else {
                    // An empty or null list hides the recycler and shows the empty view; the
                    // spinner is turned off after the try block.
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            PrintException.print(getActivity(), e);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Each existing snapshot replaces dataList's contents with its parsed children and marks them
     * for saving. A missing snapshot keeps the current list and only refreshes the view. A
     * cancelled read also calls updateUI, so the spinner stops.
     */
    private ValueEventListener exhibitorEventListener = new ValueEventListener(){
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                } else {
                    dataList.clear();
                }
                for (DataSnapshot data: dataSnapshot.getChildren()) {
                    Exhibitor exhibitor = Exhibitor.parse(data);
                    dataList.add(exhibitor);
                }
                // Only a real snapshot sets this, so updateUI writes the list to the store only
                // when it came from Firebase.
                savingExhibitorsState = true;
            } else {
                DebugLog.w(ExhibitorsFragment.this, "snapshot doesn't exist");
            }
            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            updateUI();
        }
    };

    /**
     * Returns true whenever the shared filter map is non-null, even empty, after starting
     * ApplyFiltersTask. Callers then skip Firebase or the full-table read. Returns false only for
     * a null map. The first loop only logs each filter.
     */
    public boolean checkApplyFilters() {
        HashMap<String, Filter> checkedFilters = ((MainApp) getActivity().getApplication()).getCheckedFilters();
        DebugLog.w(getActivity(), "checkApplyFilters checkedFiltersCount:" + (checkedFilters!=null? checkedFilters.size(): "NULL") + "***");
        if (checkedFilters != null) {
            for (Map.Entry<String, Filter> entry: checkedFilters.entrySet()) {
                Filter value = entry.getValue();
                DebugLog.w(getActivity(), "checkApplyFilters filter:" + (value!=null?Filter.print(value): "NULL") + "***");
            }
        }
        if (checkedFilters != null) {
            refreshLayout.setRefreshing(true);
            // The task keeps the map reference it is given here and queries with it on the pool
            // thread.
            applyFiltersTask = new ApplyFiltersTask(checkedFilters);
            // The thread pool lets this query run while a save proceeds on the serial executor.
            applyFiltersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(Exhibitor exhibitor) {
        // A null exhibitor is only logged. Otherwise an analytics event named with the event code
        // and exhibitor name joined by an underscore is sent, and the profile screen opens with
        // the exhibitor id as an extra.
        DebugLog.w(getActivity(), "onItemClick exhibitor:" + (exhibitor!=null?exhibitor.name: "NULL") + "***");
        if (exhibitor != null) {
            AnalyticsUtils.sendEvent("view_company_detail", "item_name",
                    PreferencesWrapper.getEventCode(getActivity()) + "_" + exhibitor.name);
            Intent intent = new Intent(getActivity(), ExhibitorProfileActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", exhibitor.id);
            startActivity(intent);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence input, int start, int before, final int count) {
        final String searchInput = input.toString();
        DebugLog.w(getActivity(), "onTextChanged searchInput:" + searchInput + "|count:" + count + "***");
        searchHandler.removeCallbacks(searchRunnable);
        // Input that is blank after trimming counts as a cleared box and takes the else branch.
        if (searchInput.trim().length() > 0) {
            searchRunnable = new Runnable() {
                @Override
                public void run() {
                    ContentManager contentManager = null;
                    if (getActivity() != null && getActivity().getApplication() != null) {
                        contentManager = ((MainApp) getActivity().getApplication()).openContentManager();
                    }
                    DebugLog.w(getActivity(), "searchRunnable applyFiltersTaskStatus:" + (applyFiltersTask != null ? applyFiltersTask.getStatus() : "NULL") +
                            "|saveExhibitorsTaskStatus:" + (saveExhibitorsTask != null ? saveExhibitorsTask.getStatus() : "NULL") +
                            "|PENDING:" + AsyncTask.Status.PENDING + "|RUNNING:" + AsyncTask.Status.RUNNING + "|FINISHED:" + AsyncTask.Status.FINISHED + "***");
                    refreshLayout.setRefreshing(false);
                    // Searches only when a content manager is available and neither task is
                    // pending or running; a null task counts as idle.
                    if (contentManager != null &&
                            (applyFiltersTask == null || (applyFiltersTask != null && applyFiltersTask.getStatus() == AsyncTask.Status.FINISHED)) &&
                            (saveExhibitorsTask == null || (saveExhibitorsTask != null && saveExhibitorsTask.getStatus() == AsyncTask.Status.FINISHED))) {
                        HashMap<String, Filter> checkedFilters = ((MainApp) getActivity().getApplication()).getCheckedFilters();
                        DebugLog.w(getActivity(), "searchRunnable checkedFiltersCount:" + (checkedFilters!=null? checkedFilters.size(): "NULL") + "***");
                        // The text query also applies the checked filters, so results stay within
                        // the active filters.
                        Cursor cursor = contentManager.selectExhibitors(searchInput, checkedFilters);
                        DebugLog.w(getActivity(), "searchRunnable cursorCount:" + (cursor!=null? cursor.getCount(): "NULL") + "***");
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                        } else {
                            dataList.clear();
                        }
                        if (cursor != null && cursor.getCount() > 0) {
                            for (int i = 0; i < cursor.getCount(); i++) {
                                Exhibitor exhibitor = Exhibitor.parse(cursor, i);
                                dataList.add(exhibitor);
                            }
                        }
                        // The cursor is closed after parsing, and an empty or null cursor leaves
                        // dataList empty, so updateUI shows the empty view.
                        if (cursor != null) cursor.close();
                        updateUI();
                    } else {
                        // A running task re-posts this search when it finishes
                        if (applyFiltersTask != null && applyFiltersTask.getStatus() != AsyncTask.Status.FINISHED) {
                            waitApplyFilterState = true;
                        } else if (saveExhibitorsTask != null && saveExhibitorsTask.getStatus() != AsyncTask.Status.FINISHED) {
                            waitSavingExhibitorsState = true;
                        }
                    }
                }
            };
            // Debounce typing before searching
            searchHandler.postDelayed(searchRunnable, 1250);

        } else {
            // Clearing the search reads the local store on the main thread instead of
            // resubscribing to Firebase. A search deferred before the box was cleared is dropped.
            waitSavingExhibitorsState = false;
            waitApplyFilterState = false;
            // With a filter map present, the filter task rebuilds the list from filters alone;
            // otherwise the whole exhibitor table is read and shown.
            if (!checkApplyFilters()) {
                ContentManager contentManager = ((MainApp)getActivity().getApplication()).openContentManager();
                if (contentManager != null) {
                    Cursor cursor = contentManager.selectAllExhibitor();
                    DebugLog.w(getActivity(), "searchRunnable selectAll cursorCount:" + (cursor!=null? cursor.getCount(): "NULL") + "***");
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                    } else {
                        dataList.clear();
                    }
                    if (cursor != null && cursor.getCount() > 0) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            Exhibitor exhibitor = Exhibitor.parse(cursor, i);
                            dataList.add(exhibitor);
                        }
                    }
                    if (cursor != null) cursor.close();
                    updateUI();
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Replaces the local exhibitor table with a list from Firebase. Saves run one at a time, but
     * one can overlap ApplyFiltersTask.
     */
    private class SaveExhibitorsTask extends AsyncTask<List<Exhibitor>, Void, Void> {
        /**
         * Deletes every stored exhibitor and then inserts each one from the given copy, so the
         * store ends up holding that list. A ConcurrentModificationException is logged and stops
         * the inserts, leaving only the rows already written.
         */
        @Override
        protected Void doInBackground(List<Exhibitor> ... params) {
            try {
                ContentManager contentManager = ((MainApp) context.getApplicationContext()).openContentManager();
                if (contentManager != null) {
                    contentManager.deleteAllExhibitors();
                    List<Exhibitor> exhibitorList = params[0];
                    for (Exhibitor exhibitor : exhibitorList) {
                        contentManager.insertExhibitor(context, exhibitor);
                    }
                }
            } catch (ConcurrentModificationException e) {
                PrintException.print(getActivity(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            savingExhibitorsState = false;
            // A search deferred during the save now runs against the newly written store. It turns
            // the spinner off itself at its start.
            if (waitSavingExhibitorsState) {
                waitSavingExhibitorsState = false;
                searchHandler.post(searchRunnable);
            } else {
                // Stops the spinner that updateUI left on while the save was running.
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private class ApplyFiltersTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The application's filter map at the time the task was created.
         */
        private HashMap<String, Filter> checkedFilters;
        /** Filled on the pool thread and handed to dataList in onPostExecute. */
        private List<Exhibitor> filteredList;

        public ApplyFiltersTask(HashMap<String, Filter> checkedFilters) {
            this.checkedFilters = checkedFilters;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // True only when the query returned rows.
            boolean hasResult = false;
            if (checkedFilters != null) {
                // A null map skips the query, leaving filteredList null.
                ContentManager contentManager = ((MainApp) context.getApplicationContext()).openContentManager();
                Cursor cursor = null;
                // With an empty map no query runs, so cursor stays null, the list ends empty and
                // hasResult is false.
                if (checkedFilters.size() > 0) {
                    cursor = contentManager.selectExhibitors(checkedFilters);
                }
                DebugLog.w(getActivity(), "checkApplyFilters cursorCount:" + (cursor!=null? cursor.getCount(): "NULL") + "***");
                // This fills the task's own list on a pool thread, and onPostExecute makes it
                // dataList for updateUI.
                if (filteredList == null) {
                    filteredList = new ArrayList<>();
                } else {
                    filteredList.clear();
                }
                if (cursor != null && cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Exhibitor exhibitor = Exhibitor.parse(cursor, i);
                        filteredList.add(exhibitor);
                    }
                    hasResult = true;
                }
                if (cursor != null) cursor.close();
            }
            return hasResult;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The task's list becomes dataList, so later snapshots and searches clear and refill
            // this same object.
            dataList = filteredList;
            refreshLayout.setRefreshing(false);
            if (waitApplyFilterState) {
                waitApplyFilterState = false;
                // The deferred search runs instead of updateUI; it queries text plus filters and
                // calls updateUI itself.
                searchHandler.post(searchRunnable);
            } else {
                updateUI();
            }
        }
    }
}
