/*
 * Holds the row container and name label of one site card, looked up once when the card is
 * inflated; the layout must use a LinearLayout with id parentLayout and a TextView with id
 * siteNameTextView.
 */
package com.norledor.nmc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norledor.nmc.smartnashik.R;

/**
 * Class for Storing Reference of Individual Site Item
 *
 */
public class SiteViewHolder  extends RecyclerView.ViewHolder {

    protected LinearLayout parentLayout;
    protected TextView siteNameTextView;

    public SiteViewHolder(View itemView) {
        super(itemView);
        this.parentLayout = (LinearLayout) itemView.findViewById(R.id.parentLayout);
        this.siteNameTextView = (TextView)itemView.findViewById(R.id.siteNameTextView);
    }
}
