/*
 * Binds one exhibitor row: its name, its logo through AppUtils.applyImageCache, a bookmark icon
 * when the given Realm holds a MyAgenda row with the exhibitor's id, and a divider that is hidden
 * on the last row. Clicks are forwarded to the listener given at construction.
 */
package com.mellavo.manilafame.company;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Exhibitor;
import com.mellavo.manilafame.data.model.MyAgenda;
import com.mellavo.manilafame.ui.ListAction;
import com.mellavo.manilafame.util.AppUtils;

import io.realm.Realm;

public class ExhibitorViewHolder extends RecyclerView.ViewHolder {
    private TextView tvLabel;
    private ImageView ivBookmarked;
    private ImageView avatar;
    private View divider;

    private ListAction.OnItemListener<Exhibitor> listener;

    public ExhibitorViewHolder(View itemView, ListAction.OnItemListener<Exhibitor> listener) {
        super(itemView);
        ivBookmarked = itemView.findViewById(R.id.iv_exhibitorBookmarked);
        tvLabel = itemView.findViewById(R.id.tv_name);
        avatar = itemView.findViewById(R.id.avatar);
        divider = itemView.findViewById(R.id.divider);
        this.listener = listener;
    }

    public void bindView(final Exhibitor exhibitor, Realm realm, boolean isLast, Context context) {
        try {
            // The listener is replaced on each bind so a recycled row reports the exhibitor it now
            // shows; rows with an empty id, or with no listener, ignore clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!TextUtils.isEmpty(exhibitor.id) && listener != null) {
                        listener.onItemClick(exhibitor);
                    }
                }
            });

            //Set name
            tvLabel.setText(exhibitor.name);

            // ic_image_default_small is passed along with the logo URL as the default drawable.
            AppUtils.applyImageCache(context, exhibitor.logoUrl, avatar, R.drawable.ic_image_default_small);

            // Both branches are needed because holders are recycled: a row reused from a
            // bookmarked exhibitor would otherwise keep its icon.
            if(realm.where(MyAgenda.class).equalTo("id", exhibitor.id).count() > 0) {
                ivBookmarked.setVisibility(View.VISIBLE);
            } else if(ivBookmarked.getVisibility() == View.VISIBLE){
                ivBookmarked.setVisibility(View.GONE);
            }

            // The divider is set both ways for the same reason, since a recycled last row may
            // later show a middle item.
            if(isLast) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

        } catch (IllegalStateException e) {
            //Thrown from Realm
        }

    }
}
