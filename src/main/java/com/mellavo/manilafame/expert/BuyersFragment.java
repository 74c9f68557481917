/*
 * Lists buyers from the users/attendee node of Firebase, keeps a local database copy of them, and
 * searches that copy as the user types. A server snapshot is parsed child by child into dataList
 * and shown sorted by updateUI. updateUI then starts SaveBuyersTask to rewrite the local buyers on
 * the serial AsyncTask executor. Typing runs a debounced ContentManager.searchBuyers query, and
 * clearing the box reloads every cached buyer; both refill the same dataList. savingBuyersState
 * and waitSaveBuyersState make a search that fires during a save wait for it. The refresh spinner
 * stays on until loading, saving and any waiting search are done.
 */
package com.mellavo.manilafame.expert;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Buyer;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.database.ContentManager;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.ui.ListAction;
import com.mellavo.manilafame.ui.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Buyers
 */
public class BuyersFragment extends FirebaseFragment implements ListAction.OnBuyerItemListener, TextWatcher {
    /**
     * The one list every path fills and clears in place; the adapter is handed this same instance,
     * so clearing it for a new search also empties what the adapter holds.
     */
    private List<Buyer> dataList;
    private BuyerAdapter adapter;
    private View emptyView;
    private AppCompatEditText searchBox;
    private Runnable searchRunnable;
    private DatabaseReference buyersDatabaseReference;
    private RecyclerView recyclerView;
    private Handler searchHandler = new Handler();
    /**
     * The latest save, if any; searches check its status to decide whether the local database can
     * be read yet.
     */
    private SaveBuyersTask saveBuyersTask;
    /**
     * True from a fresh server load until SaveBuyersTask starts. It decides whether updateUI
     * starts a save.
     */
    private boolean savingBuyersState = false;
    /**
     * Set when a debounced search fires before a save has finished; onPostExecute then reposts the
     * latest searchRunnable instead of stopping the spinner.
     */
    private boolean waitSaveBuyersState = false;
    private SwipeRefreshLayout refreshLayout;
    private ValueEventListener buyerEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            DebugLog.w(getActivity(), "onDataChange dataSnapshotExists:"
                    + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

            // A snapshot with no data leaves the previous dataList untouched and starts no save,
            // but updateUI still runs, so the spinner stops and the empty view shows if nothing
            // was loaded before.
            if (dataSnapshot.exists()) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                } else {
                    dataList.clear();
                }

                // Each child is read as a User and then converted; children for which Buyer.parse
                // returns null are left out, so three children with one such child give a list of
                // two.
                for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                    User user = User.parse(singleSnapshot);
                    Buyer buyer = Buyer.parse(user);

                    if (buyer != null) {
                        // The Firebase key becomes the buyer id, which onViewProfile later passes
                        // on to the profile screen.
                        buyer.id = singleSnapshot.getKey();
                        dataList.add(buyer);
                    }
                }

                savingBuyersState = true;
            }
            updateUI();

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

            DebugLog.w(getActivity(), "onCancelled databaseError:"
                    + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
            // On a cancelled read the list already held is shown again; savingBuyersState is false
            // at this point, so the spinner stops.
            updateUI();
        }
    };

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview_buyer, container, false);

        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched, getString(
                R.string.empty_buyer), getString(R.string.empty_buyer_desc));
        searchBox = view.findViewById(R.id.buyerSearchBox);
        refreshLayout = view.findViewById(R.id.swiperefresh);
        // The swipe layout serves only as a progress indicator: pull-to-refresh is disabled, and
        // the spinner is driven by onStart, updateUI, the search runnable and SaveBuyersTask.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BuyerAdapter(context, this, true);
        recyclerView.setAdapter(adapter);

        searchBox.addTextChangedListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinner shown here is cleared by updateUI when no save follows, or by SaveBuyersTask
        // when one does.
        refreshLayout.setRefreshing(true);
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("users/attendee");
        // The returned reference is kept so onStop can detach the listener; while stopped, server
        // changes are neither shown nor saved.
        buyersDatabaseReference = Buyer.queryListDirect(databaseReference, buyerEventListener);

    }

    public void onStop() {
        if (buyersDatabaseReference != null) {
            buyersDatabaseReference.removeEventListener(buyerEventListener);
        }
        super.onStop();
    }


    protected void updateUI() {
        if (dataList == null || dataList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Sorting happens in place on the shared list each time, so server loads and search
            // results are both shown in Buyer.Sorter order.
            Collections.sort(dataList, new Buyer.Sorter());
            adapter.updateData(dataList);
        }

        // save valid buyers to local database
        if (savingBuyersState) {
            // Only a fresh server load writes to the local database, once: the flag is cleared as
            // its save starts, so lists loaded from the database meanwhile come back through here
            // with the flag false. Saves run one after another.
            savingBuyersState = false;
            saveBuyersTask = new SaveBuyersTask();
            saveBuyersTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            refreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onViewProfile(Buyer buyer) {

        DebugLog.w(getActivity(), "onViewProfile buyer:" + (buyer != null ? buyer.fullName : "NULL") + "***");
        if (buyer == null) {
            return;
        }
        // The id and the info/buyer node go under the same key strings that BuyerProfileFragment
        // reads from its arguments.
        Intent intent = new Intent(getActivity(), BuyerProfileActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", buyer.id);
        intent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/buyer");
        getActivity().startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, final int count) {
        final String searchInput = s.toString();
        DebugLog.w(getActivity(), "onTextChanged searchInput:" + searchInput + "|count:" + count + "***");

        // Every keystroke first cancels the pending search, so only text left unchanged for 1250
        // ms is searched: typing a, b and c within a second runs one search, for abc.
        searchHandler.removeCallbacks(searchRunnable);
        // Whitespace-only input counts as empty and takes the reload-all branch.
        if (searchInput.trim().length() > 0) {
            searchRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    // The fragment may be detached by now: then the search is skipped.
                    ContentManager contentManager = getActivity() != null ? ((MainApp) getActivity().getApplication()).openContentManager() : null;

                    DebugLog.w(getActivity(), "searchRunnable saveBuyersTaskStats:"
                            + (saveBuyersTask != null ? saveBuyersTask.getStatus() : "NULL")
                            + "|PENDING:" + AsyncTask.Status.PENDING
                            + "|RUNNING:" + AsyncTask.Status.RUNNING
                            + "|FINISHED:" + AsyncTask.Status.FINISHED
                            + "***");
                    // The local database is read only when no save exists or the last one has
                    // finished; a pending or running save makes this search wait instead of
                    // reading a table in the middle of being rewritten.
                    if (contentManager != null &&
                            (saveBuyersTask == null || saveBuyersTask.getStatus() == AsyncTask.Status.FINISHED)) {
                        Cursor buyerListCursor = contentManager.searchBuyers(searchInput);
                        DebugLog.w(getActivity(), "searchRunnable cursorCount:"
                                + (buyerListCursor != null ? buyerListCursor.getCount() : "NULL") + "***");
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                        } else {
                            dataList.clear();
                        }
                        if (buyerListCursor != null && buyerListCursor.getCount() > 0) {

                            // Rows are parsed by index and added in cursor order; updateUI sorts
                            // them afterwards, and the cursor is closed once all rows are read.
                            for (int i = 0; i < buyerListCursor.getCount(); i++) {
                                Buyer buyer = Buyer.parse(buyerListCursor, i);

                                dataList.add(buyer);
                            }
                        }
                        if (buyerListCursor != null) buyerListCursor.close();

                        updateUI();
                    } else if (saveBuyersTask != null && saveBuyersTask.getStatus() != AsyncTask.Status.FINISHED) {
                        waitSaveBuyersState = true;
                    }
                }
            };
            searchHandler.postDelayed(searchRunnable, 1250);
        } else {
            // Clearing the box reloads all cached buyers at once, without the debounce delay. Any
            // pending search was already cancelled above, and one deferred by a save is dropped.
            waitSaveBuyersState = false;
            ContentManager contentManager = ((MainApp) getActivity().getApplication()).openContentManager();
            if (contentManager != null) {
                // A null or empty cursor leaves dataList empty, so updateUI shows the empty view.
                Cursor buyerListCursor = contentManager.selectAllBuyers();

                DebugLog.w(getActivity(), "searchRunnable selectAll cursorCount:"
                        + (buyerListCursor != null ? buyerListCursor.getCount() : "NULL") + "***");

                if (dataList == null) {
                    dataList = new ArrayList<>();
                } else {
                    dataList.clear();
                }
                if (buyerListCursor != null && buyerListCursor.getCount() > 0) {

                    for (int i = 0; i < buyerListCursor.getCount(); i++) {
                        Buyer buyer = Buyer.parse(buyerListCursor, i);
                        dataList.add(buyer);
                    }
                }
                if (buyerListCursor != null) buyerListCursor.close();

                updateUI();
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Replaces the locally cached buyers with a copy of dataList, taken when the task is made, in
     * the background. Both search paths read that cache.
     */
    private class SaveBuyersTask extends AsyncTask<DataSnapshot, Void, Void> {
        /**
         * dataList is never null when a task is built, because updateUI creates a task only after
         * onDataChange has filled the list.
         */
        private final List<Buyer> buyers = new ArrayList<>(dataList);

        @Override
        protected Void doInBackground(DataSnapshot... dataSnapshots) {
            // Runs on a background thread; all old buyers are deleted before the copy is inserted,
            // which is why searches wait until the task has finished.
            ContentManager contentManager = ((MainApp) context.getApplicationContext()).openContentManager();
            if (contentManager != null) {

                // remove existing
                contentManager.deleteAllBuyers();
                for (Buyer buyer : buyers) {
                    contentManager.insertBuyer(context, buyer);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            savingBuyersState = false;
            // A search deferred during the save runs now and stops the spinner itself; otherwise
            // the save was the last step of the load, so the spinner stops here.
            if (waitSaveBuyersState) {
                waitSaveBuyersState = false;
                searchHandler.post(searchRunnable);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
