/*
 * Caches the four views of one site history card so binding does not search the layout again. Each
 * lookup runs once per inflated card, and the casts require the layout to declare these ids with
 * exactly these view types, otherwise construction throws ClassCastException.
 */
package com.norledor.nmc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norledor.nmc.smartnashik.R;

/**
 * Class for Storing Reference of Individual Site History Item
 *
 */
public class SiteHistoryViewHolder extends RecyclerView.ViewHolder {

    protected FrameLayout parentLayout;
    protected ImageView imageView;
    protected RelativeLayout videoLayout;
    protected ProgressBar progressBar;

    public SiteHistoryViewHolder(View itemView) {
        super(itemView);
        this.parentLayout = (FrameLayout) itemView.findViewById(R.id.parentLayout);
        this.imageView = (ImageView)itemView.findViewById(R.id.image);
        this.videoLayout = (RelativeLayout)itemView.findViewById(R.id.videoLayout);
        this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
    }
}
