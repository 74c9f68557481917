/*
 * Renders a list of MyAgenda entries as one section with a labelled header and a title-only row
 * per entry. Track, venue and bookmark views in the shared row layout are hidden, and a row click
 * is passed to OnMyAgendaActionListener with its entry.
 */
package com.mellavo.manilafame.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.MyAgenda;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class MyAgendaSection extends StatelessSection {

    private Context context;
    private String label;
    private List<MyAgenda> dataList;
    private OnMyAgendaActionListener listener;

    public MyAgendaSection(Context context, List<MyAgenda> dataList) {
        // The header row uses item_header and each entry uses item_agenda.
        super(R.layout.item_header, R.layout.item_agenda);
        this.context = context;
        // The list is held by reference, so removeFromList changes the caller's list too.
        this.dataList = dataList;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setItemListener(OnMyAgendaActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    public void removeFromList(MyAgenda myAgenda) {
        // Removes the first entry equal to the argument; an absent entry leaves the list
        // unchanged.
        dataList.remove(myAgenda);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder) holder;
        // Position is the index within this section's items, not the adapter position.
        final MyAgenda agenda = dataList.get(position);
        int totalCount = dataList.size();
        try {
            childViewHolder.tvTrack.setVisibility(View.GONE);
            childViewHolder.tvLabel.setText(agenda.getName());

            childViewHolder.itemView.setEnabled(true);
            // The listener is read at click time, so one set after binding still applies; with
            // none set the click does nothing.
            childViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewDetail(agenda);
                    }
                }
            });

            childViewHolder.tvVenue.setVisibility(View.GONE);
            childViewHolder.ivBookmark.setVisibility(View.GONE);

            // The last row hides its divider, e.g. with 3 items position 2 has none.
            if (position == totalCount - 1)
                childViewHolder.divider.setVisibility(View.GONE);
            else
                childViewHolder.divider.setVisibility(View.VISIBLE);

        } catch (IllegalStateException e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.bind(context, label);
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTrack, tvLabel, tvVenue;
        private ImageView ivBookmark;
        private View divider;

        public ChildViewHolder(View view) {
            super(view);
            tvTrack = view.findViewById(R.id.tv_track);
            tvLabel = view.findViewById(R.id.tv_title);
            tvVenue = view.findViewById(R.id.tv_room);
            ivBookmark = view.findViewById(R.id.iv_bookmarked);
            divider = view.findViewById(R.id.divider);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel, tvDesc;

        public HeaderViewHolder(View view) {
            super(view);
            tvLabel = view.findViewById(R.id.tv_label);
            tvDesc = view.findViewById(R.id.tv_description);
        }

        /**
         * The label is null until setLabel is called; the description is made INVISIBLE, so it
         * keeps its space, and selection is reset because holders are reused.
         */
        public void bind(Context context, String label) {
            tvLabel.setText(label);
            itemView.setSelected(false);
            tvDesc.setVisibility(View.INVISIBLE);
        }
    }

    public interface OnMyAgendaActionListener {
        void onViewDetail(MyAgenda myAgenda);
    }
}
