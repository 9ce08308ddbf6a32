/*
 * Caches a row's clickable parent layout and its text view, each looked up once by id;
 * NotificationRecycleViewAdapter uses this holder to show each notification's message.
 */
package com.norledor.nmc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norledor.nmc.smartnashik.R;

public class ReceiptViewHolder extends RecyclerView.ViewHolder {
    protected LinearLayout parentLayout;
    protected TextView receiptTextView;
    public ReceiptViewHolder(View v) {
        super(v);
        parentLayout=(LinearLayout) v.findViewById(R.id.parentLayout);
        receiptTextView = (TextView) v.findViewById(R.id.receiptTextView);
    }
}
