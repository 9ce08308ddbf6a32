/*
 * Caches the clickable parent layout, title and round preview image of one FAQ card so
 * FAQRecycleViewAdapter can bind it without repeated view lookups.
 */
package com.norledor.nmc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.widgets.CircularImageView;

public class FAQViewHolder extends RecyclerView.ViewHolder {
	protected LinearLayout parentLayout;
	protected TextView titleTextView;
	protected CircularImageView previewImageView;

	public FAQViewHolder(View view) {
		super(view);
		// These casts assume faq_grid_card_view defines these ids with these view types.
		this.parentLayout = (LinearLayout)view.findViewById(R.id.parentLayout);
		this.titleTextView = (TextView)view.findViewById(R.id.categoryTitleTextView);
		this.previewImageView = (CircularImageView)view.findViewById(R.id.categoryPreviewImageView);
	}
}
