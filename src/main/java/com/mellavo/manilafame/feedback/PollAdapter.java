/*
 * Binds a poll's options to radio-button rows. Before the user has answered, tapping a row selects
 * that option and reports it to the listener. After answering, the rows are disabled and each
 * shows its response count and percentage. The caller provides the state: whether the poll is
 * answered, the selected option id, the total count and the list. The setters only store values,
 * so updateDataList, which calls notifyDataSetChanged, is what refreshes the rows.
 */
package com.mellavo.manilafame.feedback;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.PollOption;
import com.mellavo.manilafame.ui.FirebaseActivity;

import java.util.List;

/**
 * Poll option rows. Before the user answers, a tap selects an option; afterwards each row shows
 * its response count and share, with the user's choice checked.
 */
public class PollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FirebaseActivity activity;
    private OnItemInteractionListener listener;
    private List<PollOption> dataList;
    private boolean hasAnsweredPoll;
    private String selectedOptionId;
    /**
     * Denominator for every row's percentage, provided by the caller rather than summed here from
     * the options.
     */
    private int totalCount;

    public PollAdapter(FirebaseActivity activity, OnItemInteractionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setHasAnsweredPoll(boolean hasAnsweredPoll) {
        this.hasAnsweredPoll = hasAnsweredPoll;
    }

    public void setSelectedOptionId(String selectedOptionId) {
        this.selectedOptionId = selectedOptionId;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void updateDataList(List<PollOption> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_poll_option, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PollOption option = dataList.get(position);
        RadioButton rbOption = holder.itemView.findViewById(R.id.rb_option);
        TextView tvCount = holder.itemView.findViewById(R.id.tv_description);
        ((TextView) holder.itemView.findViewById(R.id.tv_label)).setText(option.title);
        // option.id must not be null. A null selectedOptionId leaves every row unchecked.
        rbOption.setChecked(option.id.equals(selectedOptionId));
        rbOption.setEnabled(!hasAnsweredPoll);

        if (hasAnsweredPoll) {
            // Integer division truncates, so 1 response out of 3 shows "1 (33%)", and a totalCount
            // of 0 shows 0% instead of dividing by zero.
            int percent = totalCount > 0 ? option.responseCount * 100 / totalCount : 0;
            tvCount.setText(option.responseCount + " (" + percent + "%)");
            tvCount.setVisibility(View.VISIBLE);
            // Holders are recycled, so a click listener left over from an unanswered bind has to
            // be cleared here.
            holder.itemView.setOnClickListener(null);
        } else {
            tvCount.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before the callback, and notifyDataSetChanged
                    // rebinds every row, so the previously checked radio becomes unchecked.
                    selectedOptionId = option.id;
                    notifyDataSetChanged();
                    listener.onItemClicked(option);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Before the first updateDataList the list is null, and the adapter shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnItemInteractionListener {
        void onItemClicked(PollOption item);
    }
}
