/*
 * Makes itself its own scroll listener and calls EndlessListener.loadData when the last row
 * becomes visible. The isLoading flag blocks further calls until addNewData clears it, so reaching
 * the end once produces one load however many scroll events follow.
 */
package com.norledor.nmc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its listener for the next page when the user scrolls to the last row. It asks
 * once per page: the next request waits until the caller reports the new rows with addNewData().
 * A page that brings nothing (no addNewData) ends the list.
 */
public class LazyLoadingListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Loads the next page of rows.
     */
    public interface EndlessListener {
        /**
         * Called on the UI thread when the end of the list is reached.
         */
        void loadData();
    }

    EndlessListener listener;
    /**
     * Set when loadData is called and cleared only by addNewData.
     */
    boolean isLoading;

    public LazyLoadingListView(Context context) {
        super(context);
        // The view is its own scroll listener; calling setOnScrollListener with another listener
        // would replace it and stop the loading.
        setOnScrollListener(this);
    }

    public LazyLoadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public LazyLoadingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    /**
     * Sets who loads the next page.
     */
    public void setListener(EndlessListener listener) {
        this.listener = listener;
    }

    /**
     * Tells the list that the adapter got the rows of a new page, so reaching the end loads again.
     */
    public void addNewData() {
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount > 0 keeps an empty list from loading; for example, rows 10 to 19 visible
        // out of 20 give 10 + 10 >= 20, so a load fires.
        if (listener != null && !isLoading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoading = true;
            listener.loadData();
        }
    }
}
