/*
 * Shows the Notification records from the base fragment's Realm, newest first, and marks every
 * listed record read. onStart shows the stored records at once, turns the spinner on and starts a
 * TYPE_NOTIFICATIONS sync through doRefreshData; pulling down starts the same sync. When the sync
 * ends, the base class calls onRefreshDataFinished, which stops the spinner and reloads the list
 * whatever the outcome. onRefreshCancelled only stops the spinner.
 */
package com.mellavo.manilafame.notification;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aplit.dev.utilities.FormatUtility;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.SyncService;
import com.mellavo.manilafame.data.model.Notification;
import com.mellavo.manilafame.ui.RefreshFragment;
import com.mellavo.manilafame.ui.UIUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stored notifications, newest first. Opening the screen and pulling down sync the
 * notification sheet; whatever is shown is marked read.
 */
public class NotificationFragment extends RefreshFragment
        implements SwipeRefreshLayout.OnRefreshListener, RefreshFragment.OnRefreshCallback {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Starts as an empty list rather than null, so the adapter can count rows before the first
     * load.
     */
    private List<Notification> dataList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview, container, false);
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_notifications_none, getString(R.string.navigation_notifications), getString(R.string.empty_list_desc));
        refreshLayout = view.findViewById(R.id.swiperefresh);
        // A pull-down gesture calls onRefresh, which starts the same sync as onStart.
        refreshLayout.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_detail, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Notification notification = dataList.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(notification.title);
                ((TextView) holder.itemView.findViewById(R.id.tv_description)).setText(notification.message);
                ((TextView) holder.itemView.findViewById(R.id.tv_label)).setText(FormatUtility.getFormattedDate(notification.timestamp, "MMM d, yyyy h:mm a"));
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateUI();
        // setRefreshing does not call the refresh listener, so the spinner is shown here and the
        // sync is started separately on the next line.
        refreshLayout.setRefreshing(true);
        onRefreshData();
    }

    @Override
    public void onRefresh() {
        onRefreshData();
    }

    @Override
    protected void onRefreshData() {
        // This fragment is passed as the callback; the base class reports the end of the sync
        // through onRefreshDataFinished or onRefreshCancelled.
        doRefreshData(null, SyncService.TYPE_NOTIFICATIONS, this);
    }

    @Override
    protected void onRefreshDataFinished(boolean success) {
        refreshLayout.setRefreshing(false);
        updateUI();
    }

    @Override
    public void onRefreshCancelled() {
        refreshLayout.setRefreshing(false);
    }

    private void updateUI() {
        // The sync can end after the fragment has been detached, and then its views are not
        // updated.
        if (!isAdded()) {
            return;
        }
        // The query results are copied into an ArrayList so that Collections.sort can reorder them
        // in memory.
        dataList = new ArrayList<>(defaultRealm.where(Notification.class).findAll());
        Collections.sort(dataList, new Comparator<Notification>() {
            @Override
            public int compare(Notification o1, Notification o2) {
                // The arguments are reversed to sort descending. For timestamps 100 and 200,
                // compare(record100, record200) = Long.compare(200, 100) = 1, so the 200 record
                // comes first. Long.compare cannot overflow the way subtracting two longs can.
                return Long.compare(o2.timestamp, o1.timestamp);
            }
        });
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);

        // Realm objects can be changed only inside a write transaction. Every record now listed is
        // marked read after the list has been redrawn.
        defaultRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Notification notification : dataList) {
                    notification.isUnRead = false;
                }
            }
        });
    }
}
