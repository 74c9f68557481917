/*
 * Binds a list of Expert records to RecyclerView rows inflated from item_expert. Each row shows
 * the expert's name, an optional cached avatar and a divider under every row but the last.
 * updateData replaces the whole list and redraws it, and a null list gives zero items. A tap on a
 * row hands that row's Expert to the OnExpertItemListener passed at construction.
 */
package com.mellavo.manilafame.expert;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Expert;
import com.mellavo.manilafame.ui.ListAction;
import com.mellavo.manilafame.util.AppUtils;

import java.util.List;

/**
 * Expert Adapter
 */
public class ExpertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ListAction.OnExpertItemListener listener;
    private List<Expert> dataList;
    private final LayoutInflater layoutInflater;
    /**
     * The same for every row: false hides avatars and zeroes divider margins, true loads each
     * expert's imageLink with ic_speaker_default as the default drawable.
     */
    private boolean hasDefaultImg;

    public ExpertAdapter(Context context, ListAction.OnExpertItemListener listener, boolean hasDefaultImg) {
        this.context = context;
        this.listener = listener;
        this.hasDefaultImg = hasDefaultImg;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the given list reference, not a copy, so the caller's later edits appear in rows
     * bound after them.
     */
    public void updateData(List<Expert> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_expert, parent, false);
        return new ExpertViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the row at size minus one is marked last, so a one-item list shows no divider at
        // all.
        if (holder instanceof ExpertViewHolder) {
            ((ExpertViewHolder) holder).bindView(dataList.get(position), position == dataList.size() - 1, context, hasDefaultImg);
        }
    }

    @Override
    public int getItemCount() {
        return (dataList == null ? 0 : dataList.size());
    }

    private static class ExpertViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel;
        private ImageView avatar;
        private ListAction.OnExpertItemListener listener;
        private View divider;

        public ExpertViewHolder(View itemView, ListAction.OnExpertItemListener itemListener) {
            super(itemView);
            listener = itemListener;
            tvLabel = itemView.findViewById(R.id.tv_name);
            avatar = itemView.findViewById(R.id.avatar);
            divider = itemView.findViewById(R.id.divider);
        }

        public void bindView(final Expert item, boolean isLast, Context context, boolean hasDefaultImg) {
            try {
                tvLabel.setText(item.name);
                // Reassigned on each bind so that a recycled row's click reports the expert now
                // shown in it.
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onViewProfile(item);
                    }
                });
                if (!hasDefaultImg) {
                    avatar.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) divider.getLayoutParams()).setMargins(0, 0, 0, 0);
                } else {
                    AppUtils.applyImageCache(context, item.imageLink, avatar, R.drawable.ic_speaker_default, true, null);
                }
                // Visibility is set in both cases because recycled rows keep whatever state their
                // previous binding left.
                if (isLast) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } catch (IllegalStateException e) {

            }
        }
    }
}
