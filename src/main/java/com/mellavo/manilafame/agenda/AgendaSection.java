/*
 * Binds one time slot of the agenda in a sectioned RecyclerView: a header with the slot's time
 * span, then one row per session. The owner sets the slot times with setSectionTime and the tap
 * target with setItemListener before the rows are bound. When the section is built with a Realm,
 * each bound row queries MyAgenda by the session id to decide whether the bookmark icon shows.
 * Rows are rebound on every scroll, so that query runs once per bound row.
 */
package com.mellavo.manilafame.agenda;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aplit.dev.utilities.FormatUtility;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Agenda;
import com.mellavo.manilafame.data.model.MyAgenda;
import com.mellavo.manilafame.ui.ListAction;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.util.List;

/**
 * The sessions of one time slot under a header showing the slot's time. Built with a Realm, rows
 * show the bookmark icon for sessions kept in MyAgenda.
 */
public class AgendaSection extends StatelessSection {

    /**
     * Null is allowed and counts as zero rows.
     */
    private List<Agenda> dataList;
    /**
     * Null for the one-argument constructor; then no row ever shows a bookmark.
     */
    private Realm realm;
    /**
     * Both default to 0 until setSectionTime is called, and the header formats whatever is stored.
     */
    private long start, end;
    private ListAction.OnItemListener<Agenda> listener;

    /**
     * A section with no bookmark lookup.
     */
    public AgendaSection(List<Agenda> dataList) {
        this(dataList, null);
    }

    public AgendaSection(List<Agenda> dataList, Realm realm) {
        super(R.layout.item_header, R.layout.item_agenda);
        this.dataList = dataList;
        this.realm = realm;
    }

    /**
     * Call this before the header is bound; the header reads these values at bind time.
     */
    public void setSectionTime(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public void setItemListener(ListAction.OnItemListener<Agenda> listener) {
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list gives an empty section, so the header is the only thing drawn.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder) holder;
        // The item is declared final because the click listener below holds on to it.
        final Agenda agenda = dataList.get(position);
        try {
            // Track labels are never used in this section, so the view is hidden on every bind.
            childViewHolder.tvTrack.setVisibility(View.GONE);
            childViewHolder.tvLabel.setText(agenda.program);
            childViewHolder.tvVenue.setText(agenda.room);
            // An empty or null room hides the venue line, so no blank gap is left.
            childViewHolder.tvVenue.setVisibility(TextUtils.isEmpty(agenda.room) ? View.GONE : View.VISIBLE);
            childViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // clicks.
                    if (listener != null) {
                        listener.onItemClick(agenda);
                    }
                }
            });

            // A match is any MyAgenda row with this session's id; a count above zero shows the
            // icon.
            boolean bookmarked = realm != null && realm.where(MyAgenda.class).equalTo("id", agenda.id).count() > 0;
            childViewHolder.ivBookmark.setVisibility(bookmarked ? View.VISIBLE : View.GONE);
            // The divider is hidden only under the last row; with 3 sessions, position 2 has none.
            childViewHolder.divider.setVisibility(position == dataList.size() - 1 ? View.GONE : View.VISIBLE);
        } catch (IllegalStateException e) {
            //Thrown from Realm
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // Both ends are shown as clock times only, for example "9:00 AM - 10:30 AM".
        headerViewHolder.tvLabel.setText(FormatUtility.getFormattedDate(start, "h:mm a") + " - " + FormatUtility.getFormattedDate(end, "h:mm a"));
        // The slot in progress is shown selected.
        headerViewHolder.itemView.setSelected(TimeUtils.isSessionOnGoing(start, end));
        // INVISIBLE rather than GONE keeps the description's space, so headers stay the same
        // height.
        headerViewHolder.tvDesc.setVisibility(View.INVISIBLE);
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
    }
}
