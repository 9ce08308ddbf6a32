/*
 * Shows a site's photo and video history in a RecyclerView, one card per SiteHistory entry, and
 * opens the matching viewer on tap. onCreateViewHolder inflates a card. onBindViewHolder then
 * shows either the image, loaded through the shared Variables.imageLoader with a progress bar, or
 * the video panel, and stores the position in the card's tag for the click handler. The adapter
 * keeps the very list it was constructed with, so addItem and addNewItems change the caller's list
 * too. The selected item is handed to the viewers through the static Variables.SelectedPhotoIndex
 * rather than intent extras.
 */
package com.norledor.nmc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.SiteHistory;
import com.norledor.nmc.smartnashik.PhotoViewerActivity;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.VideoViewerActivity;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.List;

/**
 * RecyclerView adapter showing the photo and video history of a site.
 */

public class SiteHistoryRecycleViewAdapter extends RecyclerView.Adapter<SiteHistoryViewHolder> {

    /**
     * Backing list, the same object the caller passed in; binding and click handling both read it
     * by position.
     */
    List<SiteHistory> histories;
    /**
     * Used to start the viewer activities; when it is a WelcomeViewActivity the launch also gets a
     * slide transition.
     */
    Context context;

    public SiteHistoryRecycleViewAdapter(Context context, List<SiteHistory> histories) {
        this.context = context;
        this.histories = histories;
    }

    /**
     * Appends to the end and redraws every row, e.g. 5 shown items plus 3 new ones gives
     * getItemCount 8.
     */
    public void addItem(List<SiteHistory> histories) {
        this.histories.addAll(histories);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the contents; the argument must be a different list from the one held here, since
     * clear would otherwise empty it before addAll copies.
     */
    public void addNewItems(List<SiteHistory> histories) {
        this.histories.clear();
        this.histories.addAll(histories);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.histories.size();
    }

    @Override
    public void onBindViewHolder(final SiteHistoryViewHolder holder, int position) {
        SiteHistory history = this.histories.get(position);
        // MediaType 1 is drawn as an image and 2 as the video panel; for any other value none of
        // the three visibilities is touched, so a recycled card keeps what its previous item set.
        if (history.MediaType == 1) {
            holder.imageView.setVisibility(View.VISIBLE);
            Variables.imageLoader.displayImage(
                    history.MediaURL, holder.imageView, Variables.options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Progress is reset before the bar is shown because the holder may
                            // come from a card whose load had reached 100.
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Scales current over total to 0-100, e.g. current 512 of total 2048
                            // gives round(25.0) = 25.
                            holder.progressBar.setProgress(Math.round(100.0f * current / total));
                        }
                    }
            );
            holder.videoLayout.setVisibility(View.GONE);
        } else if (history.MediaType == 2) {
            holder.imageView.setVisibility(View.GONE);
            // The bar is hidden for videos since no image load will run to hide it.
            holder.progressBar.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.VISIBLE);
        }
        // Stored as a boxed Integer; the handler turns it back through String.valueOf and
        // parseInt, so it reads the position of the latest bind.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Variables.SelectedPhotoIndex = Integer.parseInt(String.valueOf(v.getTag()));

                Intent intent;
                // Only MediaType 2 goes to the video viewer; every other type, including unknown
                // ones, opens the photo viewer.
                if (histories.get(Variables.SelectedPhotoIndex).MediaType == 2) {
                    intent = new Intent(context, VideoViewerActivity.class);
                } else {
                    // The photo viewer pages through the photos alone (lstSiteHistoryImages).
                    Variables.SelectedPhotoIndex = Variables.lstSiteHistoryImages.indexOf(histories.get(Variables.SelectedPhotoIndex).MediaURL);
                    // The index now refers to lstSiteHistoryImages, e.g. for items [photo A,
                    // video, photo B] and an image list [A, B], tapping position 2 gives 1; a URL
                    // missing from that list gives -1.
                    intent = new Intent(context, PhotoViewerActivity.class);
                }
                context.startActivity(intent);
                // The slide animation applies only when the context is a WelcomeViewActivity;
                // other contexts get the default transition.
                if(context instanceof WelcomeViewActivity) {
                    ((WelcomeViewActivity) context).overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            }
        });
    }

    @Override
    public SiteHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView does the attaching while the parent's layout
        // params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.site_history_item_card_view, parent, false);
        return new SiteHistoryViewHolder(view);
    }
}
