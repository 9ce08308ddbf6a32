/*
 * Callback receiving the clicked view and its position in the list.
 */
package com.norledor.nmc.interfaces;

import android.view.View;

public interface onRecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
