/*
 * Lists tax payment transactions and, on tap, loads that transaction's tax details before
 * switching screens. onBindViewHolder fills a card and tags it with its position. The shared
 * itemClickListener turns the tag into an index number and tax type and calls loadTaxDetails. That
 * method records the tax type in Variables.taxType and downloads property or water tax details on
 * a new thread into the matching shared Variables field. Back on the UI thread it asks the hosting
 * WelcomeViewActivity for view 23, or shows a toast when the download returned null.
 */
package com.norledor.nmc.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.List;

/**
 * RecyclerView adapter listing tax payment transactions.
 */

public class TransactionRecycleViewAdapter extends RecyclerView.Adapter<TransactionViewHolder> {

    List<Transaction> transactions;
    /**
     * Supplies the activity for posting to the UI thread and the strings for the error toast.
     */
    Fragment fragment;

    public TransactionRecycleViewAdapter(Fragment fragment, List<Transaction> transactions) {
        this.fragment = fragment;
        this.transactions = transactions;
    }

    @Override
    public int getItemCount() {
        return this.transactions.size();
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction transaction = this.transactions.get(position);

        holder.transactionDateTextView.setText(transaction.TransactionDate);
        holder.transactionIdTextView.setText(transaction.TransactionId);
        holder.indexNoTextView.setText(transaction.IndexNo);
        // E.g. Amount 1500 is shown as Rs. 1500/-.
        holder.amountTextView.setText("Rs. " + transaction.Amount + "/-");

        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(this.itemClickListener);
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_item_card_view, parent, false);
        return new TransactionViewHolder(view);
    }

    // Prepare and load transaction detail view
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set from an int, so it unboxes straight to the row's position.
            int position = (Integer) v.getTag();
            final String indexNo = transactions.get(position).IndexNo;
            final String taxType = transactions.get(position).TaxType;

            loadTaxDetails(indexNo, taxType);
        }
    };

    void loadTaxDetails(final String indexNo, final String taxType) {
        // Compares the tax type text, ignoring case, with each enum constant's toString. An
        // unmatched type leaves Variables.taxType unchanged, and the worker below then fetches
        // nothing and only closes the dialog.
        if(taxType.equalsIgnoreCase(Constants.TAXType.PROPERTYTAX.toString())) {
            Variables.taxType = Constants.TAXType.PROPERTYTAX;
        } else if(taxType.equalsIgnoreCase(Constants.TAXType.WATERTAX.toString())) {
            Variables.taxType = Constants.TAXType.WATERTAX;
        }

        Variables.ProgressDialog.show();
        new Thread() {
            @Override
            public void run() {

                if (taxType.equalsIgnoreCase(Constants.TAXType.PROPERTYTAX.toString())) {
                    // Variables.propertyTaxDetails contains all property tax details before showing
                    // result dialog
                    Variables.propertyTaxDetails = DataDownloadServiceHelper.GetPropertyTaxDetails(indexNo);

                    // Looked up after the download because the fragment can detach while the
                    // request runs.
                    final Activity activity = fragment.getActivity();
                    if (activity == null) {
                        Variables.ProgressDialog.dismiss();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result is reported as an invalid index number, worded for
                            // property tax.
                            if(Variables.propertyTaxDetails != null) {
                                if(activity instanceof WelcomeViewActivity) {
                                    ((WelcomeViewActivity)activity).displayView(23, true);
                                }
                            } else {
                                Toast.makeText(activity, String.format(fragment.getString(R.string.validation_msg_tax_index_number), fragment.getString(R.string.caption_property_tax)), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } else if (taxType.equalsIgnoreCase(Constants.TAXType.WATERTAX.toString())) {
                    Variables.waterTaxDetails = DataDownloadServiceHelper.GetWaterTaxDetails(indexNo);

                    final Activity activity = fragment.getActivity();
                    if (activity == null) {
                        Variables.ProgressDialog.dismiss();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same handling as the property branch, with the toast worded for
                            // water tax.
                            if(Variables.waterTaxDetails != null) {
                                if(activity instanceof WelcomeViewActivity) {
                                    ((WelcomeViewActivity)activity).displayView(23, true);
                                }
                            } else {
                                Toast.makeText(activity, String.format(fragment.getString(R.string.validation_msg_tax_index_number), fragment.getString(R.string.caption_water_tax)), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                // Reached after either branch, and also when the type matched neither.
                Variables.ProgressDialog.dismiss();
            }
        }.start();
    }
}
