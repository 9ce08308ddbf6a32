package com.norledor.nmc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.widgets.CircularImageView;

/**
 * Holds the views of one corporator item, looked up once per inflated view. The progress bar id
 * comes from com.belretia.library.R, while the other ids come from the app's R.
 */
public class CorporatorViewHolder extends RecyclerView.ViewHolder {

    protected TextView categoryTitleTextView;
    protected TextView wardNoTextView;
    protected CircularImageView categoryPreviewImageView;
    protected ProgressBar progressBar;
    protected RelativeLayout parentLayout;

    public CorporatorViewHolder(View v) {
        super(v);
        parentLayout = (RelativeLayout)v.findViewById(R.id.parentLayout);
        categoryTitleTextView=  (TextView)v.findViewById(R.id.categoryTitleTextView);
        categoryPreviewImageView = (CircularImageView)v.findViewById(R.id.categoryPreviewImageView);
        progressBar = (ProgressBar)v.findViewById(com.belretia.library.R.id.progress);
        wardNoTextView = (TextView)v.findViewById(R.id.wardNoTextView);
    }
}
