// Stand-in for SectionedRecyclerViewAdapter 1.x's Section: one block of rows, with an optional header row. Not the real library.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Section {

    private final Integer headerResourceId;
    private final int itemResourceId;

    Section(Integer headerResourceId, int itemResourceId) {
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    final boolean hasHeader() {
        return headerResourceId != null;
    }

    final Integer getHeaderResourceId() {
        return headerResourceId;
    }

    final int getItemResourceId() {
        return itemResourceId;
    }

    /**
     * Rows this section takes in the adapter: its items plus the header.
     */
    final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) { };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /**
     * position counts from the section's first item.
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
