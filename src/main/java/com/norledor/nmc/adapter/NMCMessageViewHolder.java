/*
 * Caches the views of one message card: the parent layout that takes clicks, the message, date and
 * link texts, the picture, and the progress bar shown while the picture loads. Each view is found
 * once by id in the constructor, and NMCMessageRecycleViewAdapter fills them on every bind.
 */
package com.norledor.nmc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norledor.nmc.smartnashik.R;

public class NMCMessageViewHolder  extends RecyclerView.ViewHolder {

    protected LinearLayout parentLayout;
    protected TextView messageText;
    protected TextView dateText;
    protected TextView linkText;
    protected ImageView pictureImage;
    protected ProgressBar progressBar;

    public NMCMessageViewHolder(View v) {
        super(v);
        parentLayout=(LinearLayout) v.findViewById(R.id.parentLayout);
        messageText = (TextView) v.findViewById(R.id.messageTextView);
        linkText = (TextView) v.findViewById(R.id.linkTextView);
        dateText = (TextView) v.findViewById(R.id.dateTextView);
        pictureImage = (ImageView) v.findViewById(R.id.pictureImageView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }
}
