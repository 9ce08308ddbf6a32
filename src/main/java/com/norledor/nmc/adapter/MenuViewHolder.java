/*
 * Holds one menu row's parent layout, icon and title views, each looked up once by id in the
 * constructor so later binding code can set them without searching the row's view tree again.
 */
package com.norledor.nmc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norledor.nmc.smartnashik.R;

public class MenuViewHolder extends RecyclerView.ViewHolder {
    protected LinearLayout parentLayout;
    protected ImageView menuIconImageView;
    protected TextView menuTitleTextView;
    public MenuViewHolder(View v) {
        super(v);
        parentLayout=(LinearLayout) v.findViewById(R.id.parentLayout);
        menuTitleTextView =  (TextView) v.findViewById(R.id.menuTitleTextView);
        menuIconImageView =  (ImageView) v.findViewById(R.id.menuIconImageView);
    }
}
