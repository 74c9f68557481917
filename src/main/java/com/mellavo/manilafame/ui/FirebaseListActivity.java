/*
 * Generic list screen over one database node. onCreate inflates the list layout into
 * main_container and attaches an adapter over dataList. onStart calls the subclass's query to
 * attach listEventListener, and onStop removes it through the returned reference, so updates
 * arrive only while the screen is started. Each data change rebuilds dataList from the node's
 * children through parse, passes it to sort, then redraws the list and shows either the list or
 * the empty view.
 */
package com.mellavo.manilafame.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the records under one database node, titled from EXTRA_TITLE, with the empty view
 * when there are none. Subclasses say which node, how a record is read and how its row shows.
 */
public abstract class FirebaseListActivity<T> extends FirebaseActivity {
    /**
     * The reference returned by the last query, kept so onStop can remove the listener from the
     * same node.
     */
    private DatabaseReference listDatabaseReference;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * The same list object is shared by the listener, which refills it, and the adapter, which
     * reads it.
     */
    private List<T> dataList = new ArrayList<>();

    /**
     * onDataChange receives the whole node each time, so the list is rebuilt from scratch rather
     * than patched. Children keep the order the query returns them in until sort runs.
     */
    private ValueEventListener listEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Clearing first stops repeated callbacks from adding the same records twice.
            dataList.clear();
            for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                dataList.add(parse(singleSnapshot));
            }
            sort(dataList);
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        // Errors are ignored and the list keeps whatever it last showed.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Adds the listener to the listed node and returns the reference it is removed from.
     */
    protected abstract DatabaseReference query(ValueEventListener valueEventListener);

    /**
     * Turns one child snapshot into the item shown in one row.
     */
    protected abstract T parse(DataSnapshot dataSnapshot);

    protected abstract void bindRow(View row, T item);

    /**
     * Records keep the order the query gives unless a subclass sorts them.
     */
    protected void sort(List<T> list) {
    }

    /**
     * Subclasses may override this to use a different row layout.
     */
    protected int getRowLayout() {
        return R.layout.item_expert;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));

        // With attachToRoot true, inflate returns the root itself, so view is main_container
        // holding the list layout.
        View view = getLayoutInflater().inflate(R.layout.container_recyclerview, (ViewGroup) findViewById(R.id.main_container), true);
        // The screen title doubles as the empty-view title; a null title hides that line.
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"), getString(R.string.empty_list_desc));
        ((SwipeRefreshLayout) view.findViewById(R.id.swiperefresh)).setEnabled(false);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // getRowLayout is asked for every new row, so a subclass override applies to all
                // rows.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(getRowLayout(), parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The subclass fills the row first; then only rows whose layout has a divider view
                // get it adjusted.
                bindRow(holder.itemView, dataList.get(position));
                View divider = holder.itemView.findViewById(R.id.divider);
                if (divider != null) {
                    // The last row hides its divider. With 3 items, positions 0 and 1 show a
                    // divider and position 2 does not.
                    divider.setVisibility(position == dataList.size() - 1 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached anew on every start, after onStop removed it.
        listDatabaseReference = query(listEventListener);
    }

    @Override
    public void onStop() {
        // Null if query has not run yet.
        if (listDatabaseReference != null) {
            listDatabaseReference.removeEventListener(listEventListener);
        }
        super.onStop();
    }

    @Override
    public boolean listenToEvent() {
        // Opts out of the base class's event updates, so eventOutput below stays empty.
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }
}
