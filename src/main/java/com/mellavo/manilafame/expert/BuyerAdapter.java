/*
 * Binds a list of Buyer records to RecyclerView rows inflated from item_buyer. Each row shows the
 * buyer's full name and company, an avatar when the adapter was built with hasDefaultImg, and a
 * divider under every row but the last. The owner hands over the whole list through updateData,
 * which redraws all rows. Before that call the list is null and getItemCount reports zero, so no
 * row is bound. Tapping a row passes the Buyer bound to it to the OnBuyerItemListener given at
 * construction.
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
import com.mellavo.manilafame.data.model.Buyer;
import com.mellavo.manilafame.ui.ListAction;
import com.mellavo.manilafame.util.AppUtils;

import java.util.List;

/**
 * Buyer Adapter
 */
public class BuyerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ListAction.OnBuyerItemListener listener;
    private List<Buyer> dataList;
    private final LayoutInflater layoutInflater;
    /**
     * Fixed for the adapter's life, so every row is bound the same way: false hides the avatar and
     * zeroes the divider margins, true loads the buyer's imageLink with ic_speaker_default passed
     * as the default drawable.
     */
    private boolean hasDefaultImg;

    public BuyerAdapter(Context context, ListAction.OnBuyerItemListener listener, boolean hasDefaultImg) {
        this.context = context;
        this.listener = listener;
        this.hasDefaultImg = hasDefaultImg;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list reach rows
     * bound afterwards; notifyDataSetChanged then rebinds every visible row.
     */
    public void updateData(List<Buyer> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_buyer, parent, false);
        return new BuyerViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // isLast is true only for the final index: with five buyers, position 4 gets no divider
        // and positions 0 to 3 do.
        if (holder instanceof BuyerViewHolder) {
            ((BuyerViewHolder) holder).bindView(dataList.get(position), position == dataList.size() - 1, context, hasDefaultImg);
        }
    }

    @Override
    public int getItemCount() {
        return (dataList == null ? 0 : dataList.size());
    }

    private static class BuyerViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvCompany;
        private TextView tvRequestContact;
        private ImageView avatar;
        private ListAction.OnBuyerItemListener listener;
        private View divider;

        public BuyerViewHolder(View itemView, ListAction.OnBuyerItemListener itemListener) {
            super(itemView);
            listener = itemListener;
            avatar = itemView.findViewById(R.id.avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCompany = itemView.findViewById(R.id.tv_company);
            tvRequestContact = itemView.findViewById(R.id.tv_request_contact);
            divider = itemView.findViewById(R.id.divider);

        }

        public void bindView(final Buyer item, boolean isLast, Context context, boolean hasDefaultImg) {
            try {
                if (!hasDefaultImg) {
                    avatar.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) divider.getLayoutParams()).setMargins(0, 0, 0, 0);
                } else {
                    AppUtils.applyImageCache(context, item.imageLink, avatar, R.drawable.ic_speaker_default);
                }
                tvName.setText(item.fullName);
                tvCompany.setText(item.companyName);
                // The click listener is set again on every bind, so a recycled row reports the
                // buyer it currently shows, not the one it first held.
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onViewProfile(item);
                    }
                });
                // Both branches set the divider, because a recycled row that was once last must
                // show its divider again when it is bound in the middle.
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
