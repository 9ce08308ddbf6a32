/*
 * Caches a phone book category card's parent layout, which takes clicks, along with its circular
 * preview image and its title text. Each is found once by id so
 * PhoneBookCategoryRecycleViewAdapter can fill them on each bind without new lookups.
 */
package com.norledor.nmc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.widgets.CircularImageView;

public class PhoneBookCategoryViewHolder extends RecyclerView.ViewHolder {

	 protected LinearLayout parentLayout;
    protected CircularImageView categoryPreviewImageView;
    protected TextView categoryTitleTextView;
    public PhoneBookCategoryViewHolder(View v) {
        super(v);
        parentLayout=(LinearLayout) v.findViewById(R.id.parentLayout);
        categoryTitleTextView =  (TextView) v.findViewById(R.id.categoryTitleTextView);
        categoryPreviewImageView =  (CircularImageView) v.findViewById(R.id.categoryPreviewImageView);
    }
}
