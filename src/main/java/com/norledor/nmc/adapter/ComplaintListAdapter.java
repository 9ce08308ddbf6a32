/*
 * Binds a list of complaints to list rows for a fragment, showing number, title, image, status
 * colour and date, and wiring per-row taps. Tapping a row checks connectivity, stores the
 * complaint id in the shared Variables.ComplaintId, shows the shared progress dialog and fetches
 * details on a background thread. When a response arrives it is kept in
 * Variables.complaintResponse and MainComplaintDetailsActivity is started on the UI thread. Reopen
 * and feedback taps also write Variables.ComplaintId, then open a dialog whose non-blank reply is
 * passed to the hosting ComplaintFragment on dismiss. Views carry their data in tags: the row and
 * the share button hold the position, and the reopen and support buttons hold the complaint id.
 */
package com.norledor.nmc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.dialogs.FeedbackDialog;
import com.norledor.nmc.dialogs.ReopenComplaintDialog;
import com.norledor.nmc.entities.Complaint;
import com.norledor.nmc.fragments.ComplaintFragment;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.MainComplaintDetailsActivity;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.TrackComplaintsActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ComplaintListAdapter  extends BaseAdapter {
    /**
     * Backing list, shared with the caller by reference; addNewItems refills this same instance
     * rather than replacing it.
     */
    List<Complaint> complaints;
    /**
     * Host fragment, used for its activity, strings and resources, and for reopen and feedback
     * calls when it is a ComplaintFragment.
     */
    Fragment fragment;

    public ComplaintListAdapter(Fragment fragment, List<Complaint> complaints)
    {
        this.fragment = fragment;
        this.complaints = complaints;
    }

    /**
     * Row tap handler; the row view's tag is its position, set at the end of getView. With no
     * connection it shows a toast and returns before touching any shared state.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Connectivity.isConnectingToInternet(fragment.getActivity()) == false) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                return;
            }
            Integer index = (Integer) v.getTag();
            // Details are later looked up by Variables.ComplaintId, so the id must be written
            // before loadComplaintDetails starts the fetch thread.
            Variables.ComplaintId = complaints.get(index).ComplaintId;
            loadComplaintDetails();
        }
    };
    /**
     * Shows the shared progress dialog on the calling UI thread, then runs the blocking fetch on a
     * new thread so the UI thread is not held; fetchComplaintDetails then dismisses the dialog on
     * every path.
     */
    void loadComplaintDetails()
    {
        Variables.ProgressDialog.show();
        Thread thread = new Thread(){
            @Override
            public void run() {
                fetchComplaintDetails();
            }
        };
        thread.start();
    }

    /**
     * Replaces the contents in place and notifies the view. newItems must be a different list
     * object, because clear() would otherwise empty it before addAll copies it.
     */
    public void addNewItems(List<Complaint> newItems) {
        this.complaints.clear();
        this.complaints.addAll(newItems);
        notifyDataSetChanged();
    }
    /**
     * Reopen tap: the button's tag is the complaint id string, and getView makes this button
     * visible only for closed complaints with FeedbackFlag "0". The dialog cannot be closed by
     * touching outside it, so the result arrives through reopenDismissListener.
     */
    View.OnClickListener reopenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String complaintId =(String) v.getTag();
            Variables.ComplaintId = complaintId;
            ReopenComplaintDialog reopenDialog = new ReopenComplaintDialog(fragment.getActivity());
            reopenDialog.setTitle(fragment.getString(R.string.caption_reopen_complaint));
            reopenDialog.setCanceledOnTouchOutside(false);
            reopenDialog.setOnDismissListener(reopenDismissListener);
            reopenDialog.show();
        }
    };
    /**
     * Runs however the dialog closes; a null or blank Reply counts as cancelled and nothing is
     * sent. The reopen request is forwarded only when the host is a ComplaintFragment.
     */
    DialogInterface.OnDismissListener reopenDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ReopenComplaintDialog reopenDialog = (ReopenComplaintDialog)dialog;
            if(ValidationHelper.isNullOrBlank(reopenDialog.Reply) == false)
            {
                if(fragment instanceof ComplaintFragment)
                    ((ComplaintFragment) fragment).ReopenComplaint(reopenDialog.Reply);
            }
        }
    };
    /**
     * Attached in getView to the button with the support id. It reads the complaint id from the
     * tag and opens the feedback dialog, whose reply and rating come back through
     * feedbackDismissListener.
     */
    View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String complaintId =(String) v.getTag();
            Variables.ComplaintId = complaintId;
            FeedbackDialog feedbackDialog = new FeedbackDialog(fragment.getActivity());
            feedbackDialog.setTitle(fragment.getString(R.string.caption_complaint_feedback));
            feedbackDialog.setCanceledOnTouchOutside(false);
            feedbackDialog.setOnDismissListener(feedbackDismissListener);
            feedbackDialog.show();
        }
    };
    /**
     * As with reopen, only a non-blank reply is forwarded, together with the dialog's Rating, and
     * only to a ComplaintFragment host.
     */
    DialogInterface.OnDismissListener feedbackDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            FeedbackDialog feedbackDialog = (FeedbackDialog)dialog;
            if(ValidationHelper.isNullOrBlank(feedbackDialog.Reply) == false)
            {
                if(fragment instanceof ComplaintFragment)
                    ((ComplaintFragment) fragment).ComplaintFeedback(feedbackDialog.Reply, feedbackDialog.Rating);
            }
        }
    };
    View.OnClickListener supportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int position = (Integer) v.getTag();
            final String complaintId = complaints.get(position).ComplaintId;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    final String newSupportCount = DataDownloadServiceHelper.getComplaintSupport(complaintId);
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((Button) v).setText("(" + newSupportCount + ")");
                            complaints.get(position).Support = newSupportCount;
                            notifyDataSetChanged();
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.msg_thank_you_support_complaint), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            };
            thread.start();
        }
    };
    /**
     * Share tap: the tag is the row position. Title and number are read from the list and passed
     * on only when the hosting activity is a TrackComplaintsActivity.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            String complaintNumber = complaints.get(position).ComplaintNumber;
            String complaintTitle = complaints.get(position).ComplaintTitle;
            if(fragment.getActivity() instanceof TrackComplaintsActivity)
                ((TrackComplaintsActivity)fragment.getActivity()).shareComplaint(complaintTitle, complaintNumber);
        }
    };
    /**
     * Runs on the thread started by loadComplaintDetails. The result goes into the shared
     * Variables.complaintResponse, which the reply adapter reads.
     */
    void fetchComplaintDetails() {
        Variables.complaintResponse= DataDownloadServiceHelper.GetComplaintDetail(Variables.ComplaintId, true);
        final Activity activity = fragment.getActivity();
        // A null response, or a fragment that is no longer attached to an activity, ends the flow
        // here with the progress dialog closed and no navigation.
        if(Variables.complaintResponse == null || activity == null)
        {
            Variables.ProgressDialog.dismiss();
            return;
        }
        Thread thread = new Thread(){
            @Override
            public void run() {
                // Dismissing the dialog and starting the activity both happen on the UI thread
                // through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Variables.ProgressDialog.dismiss();
                        // The reply adapter shows reply authors only when isAllComplaints is
                        // false, so this flow always shows them.
                        Variables.isAllComplaints = false;
                        Intent intent = new Intent(activity, MainComplaintDetailsActivity.class);
                        activity.startActivity(intent);
                        // Slide animation for the transition; it must be called right after
                        // startActivity to apply to it.
                        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    }
                });
            }
        };
        thread.start();
    }
    @Override
    public int getCount() {
        return complaints.size();
    }

    @Override
    public Object getItem(int position) {
        return complaints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids change whenever the list is refilled.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView may be a recycled row, so each view state below is reset on every bind
        // rather than left from the previous complaint.
        View mView = convertView;
        if(mView == null){
            LayoutInflater inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(R.layout.list_complaint_item, null);
        }

        Complaint complaint = complaints.get(position);

        TextView complaintNoTextView = (TextView)mView.findViewById(R.id.complaintNoTextView);
        complaintNoTextView.setText(complaint.ComplaintNumber);
        TextView complaintTitleTextView= (TextView)mView.findViewById(R.id.complaintTitleTextView);
        complaintTitleTextView.setText(complaint.ComplaintTitle);

        // The reopen and support buttons start hidden on every bind and are shown only in the
        // closed branch below.
        ImageView reopenButton  = (ImageView)mView.findViewById(R.id.reopenComplaintButton);
        reopenButton.setVisibility(View.GONE);
        reopenButton.setOnClickListener(reopenClickListener);

        ImageView supportButton = (ImageView)mView.findViewById(R.id.supportComplaintButton);
        supportButton.setVisibility(View.GONE);
        supportButton.setTag(complaint.ComplaintId);
        supportButton.setOnClickListener(feedbackClickListener);

        ImageButton shareButton = (ImageButton) mView.findViewById(R.id.shareComplaintButton);
        // Position tags are read back by shareClickListener and itemClickListener, so they match
        // the right complaint only while the list is unchanged between bind and tap.
        shareButton.setTag(position);
        shareButton.setOnClickListener(shareClickListener);

        Button feedbackButton = (Button)mView.findViewById(R.id.feedbackButton);
        feedbackButton.setTag(position);

        LinearLayout feebackLayout = (LinearLayout)mView.findViewById(R.id.feedbackLayout);
        feebackLayout.setVisibility(View.GONE);

        ImageView complaintImageView = (ImageView)mView.findViewById(R.id.complaintImageView);
        // The progress bar id comes from com.belretia.library.R, unlike the other ids here, which
        // come from the app's R.
        final ProgressBar progressBar = (ProgressBar)mView.findViewById(com.belretia.library.R.id.progress);
        Variables.imageLoader.displayImage(complaint.ImageURL, complaintImageView, Variables.options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // The loader reports raw counts and the bar shows a percentage; for
                        // example, 512 of 2048 gives round(100 * 512 / 2048) = 25.
                        progressBar.setProgress(Math.round(100.0f * current / total));
                    }
                });

        TextView statusTextView = (TextView)mView.findViewById(R.id.statusTextView);
        statusTextView.setText(complaint.Status);
        TextView statusfullTextView = (TextView)mView.findViewById(R.id.statusfullTextView);
        statusfullTextView.setText(complaint.Status);
        // Only the short status label is shown; the full label gets the same text and colour but
        // stays hidden.
        statusTextView.setVisibility(View.VISIBLE);
        statusfullTextView.setVisibility(View.GONE);
        // Status matching ignores case, so "Close" and "CLOSE" both take the closed branch.
        if(complaint.Status.equalsIgnoreCase("open"))
        {
            statusTextView.setBackgroundColor(fragment.getResources().getColor(R.color.translucent_green_color));
            statusfullTextView.setBackgroundColor(fragment.getResources().getColor(R.color.translucent_green_color));
        }
        else if (complaint.Status.equalsIgnoreCase("reopen")) {
            statusTextView.setBackgroundColor(fragment.getResources().getColor(R.color.translucent_orange_color));
            statusfullTextView.setBackgroundColor(fragment.getResources().getColor(R.color.translucent_orange_color));
        }
        else if(complaint.Status.equalsIgnoreCase("pending"))
        {
            statusTextView.setBackgroundColor(fragment.getResources().getColor(R.color.translucent_yellow_color));
            statusfullTextView.setBackgroundColor(fragment.getResources().getColor(R.color.translucent_yellow_color));
        }
        else if(complaint.Status.equalsIgnoreCase("close"))
        {
            statusTextView.setBackgroundColor(fragment.getResources().getColor(R.color.translucent_red_color));
            statusfullTextView.setBackgroundColor(fragment.getResources().getColor(R.color.translucent_red_color));

            // A closed complaint with FeedbackFlag "0" shows the reopen and support buttons, and
            // both tags are set again here to the complaint id.
            if(complaint.FeedbackFlag.equals("0"))
            {
                reopenButton.setTag(complaint.ComplaintId);
                supportButton.setTag(complaint.ComplaintId);
                reopenButton.setVisibility(View.VISIBLE);
                supportButton.setVisibility(View.VISIBLE);
            }
        }
        else if(complaint.Status.equalsIgnoreCase("demand"))
        {
            statusTextView.setBackgroundColor(fragment.getResources().getColor(R.color.translucent_tab_color));
        }

        // ComplaintDate holds seconds since the epoch as text. 1000*secs uses long arithmetic
        // because secs is a long, so it does not overflow an int; for example, "86400" becomes
        // 86,400,000 ms, one day after the epoch, formatted as dd/MM/yyyy in the default time
        // zone.
        long secs = Long.parseLong(complaint.ComplaintDate);
        Date complaintDate = new Date(1000*secs);
        TextView dateTextView = (TextView)mView.findViewById(R.id.dateTextView);
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        dateTextView.setText(df.format(complaintDate));
        // The row's tag is its position, read back by itemClickListener.
        mView.setTag(position);
        mView.setOnClickListener(itemClickListener);

        return mView;
    }
}
