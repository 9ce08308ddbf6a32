/*
 * Shows the replies of the complaint held in the shared Variables.complaintResponse, so that
 * response must be loaded before this adapter is attached; the fragment passed in is only stored.
 * onCreateViewHolder inflates a row and caches its views in ReplyViewHolder, and onBindViewHolder
 * fills them by position.
 */
package com.norledor.nmc.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Reply;
import com.norledor.nmc.smartnashik.R;

public class ComplaintReplyRecycleViewAdapter extends RecyclerView.Adapter<ComplaintReplyRecycleViewAdapter.ReplyViewHolder>  {
    Fragment fragment;

    public ComplaintReplyRecycleViewAdapter(Fragment fragment)
    {
        this.fragment = fragment;
    }
    @Override
    public int getItemCount() {
        // The count comes from the shared response, not from a list owned by the adapter.
        return Variables.complaintResponse.lstReply.size();
    }

    @Override
    public void onBindViewHolder(ReplyViewHolder holder, int position) {
        Reply reply = Variables.complaintResponse.lstReply.get(position);
        holder.dateTextView.setText(reply.RepltDate);
        // When isAllComplaints is true the author is blanked; fetchComplaintDetails sets it to
        // false before opening the details screen.
        holder.replyByTextView.setText(Variables.isAllComplaints == true ? "" : reply.ReplyBy);
        holder.replyTextView.setText(reply.ReplyComment);
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params while leaving attachment to RecyclerView.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.reply_complaint_list_item, viewGroup, false);

        return new ReplyViewHolder(itemView);
    }

    public class ReplyViewHolder extends RecyclerView.ViewHolder {

        protected TextView dateTextView;
        protected TextView replyByTextView;
        protected TextView replyTextView;
        protected LinearLayout parentLayout;

        /**
         * Lookups run once per inflated row and are reused on every bind.
         */
        public ReplyViewHolder(View v) {
            super(v);
            parentLayout = (LinearLayout)v.findViewById(R.id.parentLayout);
            dateTextView=  (TextView)v.findViewById(R.id.dateTextView);
            replyByTextView = (TextView)v.findViewById(R.id.replyByTextView);
            replyTextView = (TextView)v.findViewById(R.id.replyTextView);;
        }
    }
}
