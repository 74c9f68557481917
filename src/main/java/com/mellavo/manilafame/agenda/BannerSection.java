/*
 * Shows the event banner as the only row of its section, loading imageUrl into iv_banner through
 * the app's image cache with a default banner as placeholder.
 */
package com.mellavo.manilafame.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.util.AppUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

/**
 * A single row holding the event banner image.
 */
public class BannerSection extends StatelessSection {

    private Context context;
    private String imageUrl;

    /**
     * The given layout is used for the single item; it must contain iv_banner.
     */
    public BannerSection(Context context, int itemResourceId) {
        super(itemResourceId);
        this.context = context;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int getContentItemsTotal() {
        // The banner is always exactly one row, whether or not a URL has been set.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // RecyclerView.ViewHolder is abstract, so an empty subclass wraps the view.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView ivBanner = holder.itemView.findViewById(R.id.iv_banner);
        // The URL is read at bind time, so a setImageUrl call takes effect on the next rebind.
        AppUtils.applyImageCache(context, imageUrl, ivBanner, R.drawable.default_header_banner);
    }
}
