/*
 * Adapts a list of exhibitors into one section of a sectioned RecyclerView. Rows are built from
 * item_exhibitor and bound by ExhibitorViewHolder, which receives the shared Realm for its
 * bookmark lookup and a flag marking the last row. The second constructor also gives a header
 * layout, item_header_exhibitors, that shows label; the first gives none, so its label stays null.
 */
package com.mellavo.manilafame.company;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Exhibitor;
import com.mellavo.manilafame.ui.ListAction;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.util.List;

public class ExhibitorSection extends StatelessSection {
    private Context context;
    private String label;
    private List<Exhibitor> dataList;
    private ListAction.OnItemListener<Exhibitor> listener;
    /**
     * Passed to every row so each can count MyAgenda rows for its exhibitor.
     */
    private Realm realm;

    public ExhibitorSection(Context context, Realm realm, List<Exhibitor> dataList, ListAction.OnItemListener<Exhibitor> listener) {
        super(R.layout.item_exhibitor);
        this.context = context;
        this.realm = realm;
        this.dataList = dataList;
        this.listener = listener;
    }

    public ExhibitorSection(Context context, Realm realm, String label, List<Exhibitor> dataList, ListAction.OnItemListener<Exhibitor> listener) {
        super(R.layout.item_header_exhibitors, R.layout.item_exhibitor);
        this.context = context;
        this.realm = realm;
        this.label = label;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list counts as empty, so the section shows no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ExhibitorViewHolder(view, listener);
    }

    /**
     * Position is relative to this section, and the row at size minus one is flagged as last: with
     * three exhibitors, only position 2 has its divider hidden.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ExhibitorViewHolder) holder).bindView(dataList.get(position), realm, position == (dataList.size() - 1), context );
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.bind(label);
    }

    /**
     * Built only for sections made with the constructor that gives a header layout.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tv_label);
        }

        public void bind(String label) {
            // An empty or null label leaves whatever text the view already holds from the layout
            // or an earlier bind.
            if(!TextUtils.isEmpty(label)) {
                tvLabel.setText(label);
            }
        }
    }
}
