/*
 * Caches the container and four text labels of one transaction card, looked up once per inflated
 * card. TransactionRecycleViewAdapter writes into these fields on every bind. The casts require
 * the layout's views with these ids to be exactly these types.
 */
package com.norledor.nmc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norledor.nmc.smartnashik.R;

/**
 * Class for Storing Reference of Individual Transaction Item
 *
 */
public class TransactionViewHolder  extends RecyclerView.ViewHolder {
    /**
     * Receives the position tag and the shared click listener.
     */
    protected LinearLayout parentLayout;
    protected TextView transactionIdTextView;
    protected TextView transactionDateTextView;
    protected TextView indexNoTextView;
    protected TextView amountTextView;

    public TransactionViewHolder(View itemView) {
        super(itemView);
        this.parentLayout = (LinearLayout) itemView.findViewById(R.id.parentLayout);
        this.transactionIdTextView = (TextView)itemView.findViewById(R.id.transactionIdTextView);
        this.transactionDateTextView = (TextView)itemView.findViewById(R.id.transactionDateTextView);
        this.indexNoTextView = (TextView)itemView.findViewById(R.id.indexNoTextView);
        this.amountTextView = (TextView)itemView.findViewById(R.id.amountTextView);
    }
}
