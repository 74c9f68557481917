/*
 * Lists the Leaflet records held in the base fragment's defaultRealm, one row per leaflet with its
 * name and company, and opens a leaflet's local file through a view intent when its row is tapped.
 * onCreateView builds the list and an adapter that reads dataList directly. onStart then loads the
 * records and shows either the list or the empty view. Because getItemCount treats a null dataList
 * as zero rows, the adapter can be attached before onStart has run.
 */
package com.mellavo.manilafame.material;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Leaflet;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.ui.UIUtils;

import java.util.List;

/**
 * The downloaded leaflets kept in the default Realm, by name and company. A tap opens the file.
 */
public class MaterialFragment extends FirebaseFragment {
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Null until the first onStart; it holds the Realm query results that the adapter reads.
     */
    private List<Leaflet> dataList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview, container, false);
        // The empty view shares this layout with the list. Only its image and texts are set here;
        // onStart decides whether it is visible.
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_my_sched, getString(R.string.navigation_material), getString(R.string.empty_material_desc));
        ((SwipeRefreshLayout) view.findViewById(R.id.swiperefresh)).setEnabled(false);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so each row gets an empty anonymous subclass around an
                // inflated item_detail layout.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_detail, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Final so the click listener created below can capture this row's leaflet.
                final Leaflet leaflet = dataList.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(leaflet.getName());
                ((TextView) holder.itemView.findViewById(R.id.tv_description)).setText(leaflet.getCompany());
                // item_detail has a third text line that leaflet rows do not use.
                holder.itemView.findViewById(R.id.tv_label).setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The local uri stored on the leaflet is parsed and handed to whichever
                        // app views that kind of file.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(leaflet.getLocalUri())));
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Zero rows before onStart has assigned dataList.
                return dataList == null ? 0 : dataList.size();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The query runs again on every start, so leaflets saved while the screen was away show on
        // return.
        dataList = defaultRealm.where(Leaflet.class).findAll();
        recyclerView.getAdapter().notifyDataSetChanged();
        // Exactly one of the list and the empty view is visible: no leaflets shows only the empty
        // view.
        recyclerView.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
