/*
 * Binds a list of Complaint objects to complaint cards and turns card, support, share and reopen
 * clicks into network calls, dialogs or navigation. The list passed in is held by reference:
 * addAll appends to it and addNew replaces its contents, and neither calls notifyDataSetChanged.
 * Each button stores its row position in its tag, except reopen, which stores the complaint id;
 * the matching listener reads it back. Network work runs on plain threads and posts results to the
 * UI thread through the fragment's activity. A card click publishes the id in
 * Variables.ComplaintId, fetches the detail into Variables.complaintResponse and then opens
 * MainComplaintDetailsActivity.
 */
package com.norledor.nmc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.norledor.nmc.dialogs.ReopenComplaintDialog;
import com.norledor.nmc.entities.Complaint;
import com.norledor.nmc.fragments.ComplaintFragment;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.MainComplaintDetailsActivity;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.TrackComplaintsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AllNearByComplaintListAdapter extends BaseAdapter {
    private Fragment fragment;
    /**
     * This is the backing list shared with the caller. Positions stored in view tags index into
     * it, so it must not change without notifyDataSetChanged or a tag can point at another
     * complaint.
     */
    List<Complaint> complaints;

    /**
     * @param fragment
     * @param list
     */
    public AllNearByComplaintListAdapter(Fragment fragment,
                                         List<Complaint> list) {
        this.fragment = fragment;
        complaints = list;
    }

    View.OnClickListener cardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Connectivity is checked first, so no detail thread starts while offline and the user
            // only sees a toast.
            if (!Connectivity.isConnectingToInternet(fragment.getActivity())) {
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.no_internet),
                        Toast.LENGTH_LONG).show();
                return;
            }

            // The tag is the Integer position set in getView. The id goes into the shared
            // Variables.ComplaintId, which fetchComplaintDetail reads on its background thread.
            int position = (Integer) v.getTag();
            Variables.ComplaintId = complaints.get(position).ComplaintId;
            loadComplaintDetailsAsync();
        }

    };

    View.OnClickListener reopenClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Unlike the other buttons, the reopen button's tag holds the complaint id string, not
            // a position.
            Variables.ComplaintId = (String) v.getTag();
            ReopenComplaintDialog dlg = new ReopenComplaintDialog(
                    fragment.getActivity());
            dlg.setTitle(fragment
                    .getString(R.string.caption_reopen_complaint));
            dlg.setCanceledOnTouchOutside(false);
            dlg.setOnDismissListener(reopenDismissListener);
            dlg.show();
        }

    };

    DialogInterface.OnDismissListener reopenDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            ReopenComplaintDialog dlg = (ReopenComplaintDialog) dialog;
            // A Reply is forwarded only when it is non-blank and the host fragment is a
            // ComplaintFragment; in every other case the dismiss does nothing.
            if (!ValidationHelper.isNullOrBlank(dlg.Reply)) {
                if (fragment instanceof ComplaintFragment) {
                    ((ComplaintFragment) fragment)
                            .ReopenComplaint(dlg.Reply);
                }
            }
        }

    };

    View.OnClickListener supportClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            // Position and id are captured before the thread starts, so the background call uses
            // the complaint that was clicked even if the row is rebound meanwhile.
            final int position = (Integer) view.getTag();
            final String complaintId = complaints.get(position).ComplaintId;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // The blocking service call runs off the UI thread; its result is applied on
                    // the UI thread, because views may only be changed there.
                    final String support = DataDownloadServiceHelper
                            .getComplaintSupport(complaintId);
                    // getActivity() is called once the call returns, so the fragment must still be
                    // attached at that point.
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((Button) view).setText("(" + support
                                    + ")");
                            // Writing the value into the model keeps it when the row is rebound.
                            // The button shows it in parentheses, so "5" appears as "(5)".
                            complaints.get(position).Support = support;
                            notifyDataSetChanged();

                            Toast.makeText(
                                    fragment.getActivity(),
                                    fragment.getString(R.string.msg_thank_you_support_complaint),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            };
            thread.start();
        }

    };

    View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Sharing is delegated to TrackComplaintsActivity; under any other host activity the
            // click does nothing.
            final int position = (Integer) view.getTag();
            String complaintNo = complaints.get(position).ComplaintNumber;
            String complaintTitle = complaints.get(position).ComplaintTitle;

            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof TrackComplaintsActivity) {
                ((TrackComplaintsActivity) activity).shareComplaint(complaintTitle,
                        complaintNo);
            }
        }

    };

    /**
     * Each card click starts a new thread, because fetchComplaintDetail makes a blocking network
     * call.
     */
    void loadComplaintDetailsAsync() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                fetchComplaintDetail();
            }
        };
        thread.start();
    }

    public void addAll(List<Complaint> list) {
        // The caller's list grows too, since it is the same object; the caller must call
        // notifyDataSetChanged.
        complaints.addAll(list);
    }

    public void addNew(List<Complaint> list) {
        // Contents are replaced in place rather than by swapping the reference, so the caller's
        // list stays the backing list.
        complaints.clear();
        complaints.addAll(list);
    }

    void fetchComplaintDetail() {
        // The response is kept in the shared Variables.complaintResponse. When it is null, or the
        // fragment has left its activity, nothing further happens and no message is shown.
        Variables.complaintResponse = DataDownloadServiceHelper
                .GetComplaintDetail(Variables.ComplaintId, false);

        // The activity is read after the network call, because the fragment may have been detached
        // while the call ran.
        final Activity activity = fragment.getActivity();
        if (Variables.complaintResponse != null
                && activity != null) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The flag is set before startActivity, so it is already in place when the
                    // details screen starts.
                    Variables.isAllComplaints = true;
                    Intent i = new Intent(activity,
                            MainComplaintDetailsActivity.class);
                    activity.startActivity(i);
                    activity.overridePendingTransition(
                            R.anim.enter_from_right,
                            R.anim.exit_to_left);
                }

            });

        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return complaints.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return complaints.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, not complaint ids, so they change whenever the list is reordered.
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused without being inflated again; the code below overwrites its
        // texts, tags and listeners for this position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_complaint_item, null);
        }

        Complaint complaint = complaints.get(position);

        TextView txtNo = (TextView) convertView
                .findViewById(R.id.complaintNoTextView);
        txtNo.setText(complaint.ComplaintNumber);
        // The number is bound but hidden; shareClickListener still reads ComplaintNumber from the
        // model.
        txtNo.setVisibility(View.GONE);

        TextView txtTitle = (TextView) convertView
                .findViewById(R.id.complaintTitleTextView);
        txtTitle.setText(complaint.ComplaintTitle);

        ImageView btnReopenButton = (ImageView) convertView
                .findViewById(R.id.reopenComplaintButton);
        btnReopenButton.setVisibility(View.GONE);

        ImageView btnSupportButton = (ImageView) convertView
                .findViewById(R.id.supportComplaintButton);
        // Support and share tags hold the Integer position that their listeners read back.
        btnSupportButton.setTag(position);
        btnSupportButton.setOnClickListener(supportClickListener);
        btnSupportButton.setVisibility(View.GONE);

        ImageButton btnShareButton = (ImageButton) convertView
                .findViewById(R.id.shareComplaintButton);
        btnShareButton.setTag(position);
        btnShareButton.setOnClickListener(shareClickListener);

        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.feedbackLayout);
        linearLayout.setVisibility(View.GONE);

        ImageView imgPreview = (ImageView) convertView
                .findViewById(R.id.complaintImageView);

        final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress);

        // The image loads asynchronously through the shared Variables.imageLoader with
        // Variables.options. The row's progress bar is shown when loading starts and hidden on
        // success or failure.
        Variables.imageLoader.displayImage(complaint.ImageURL, imgPreview, Variables.options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Bytes are converted to a percentage: current 512 of total 2048 gives
                // Math.round(25.0) = 25.
                int progress = Math.round(100.0f * current / total);
                progressBar.setProgress(progress);
            }
        });

        TextView txtStatus = (TextView) convertView
                .findViewById(R.id.statusTextView);
        txtStatus.setText(complaint.Status);

        TextView txtStatusFullTextView = (TextView) convertView
                .findViewById(R.id.statusfullTextView);
        txtStatusFullTextView.setText(complaint.Status);

        // Status matching ignores case. Each known status picks a background colour, shows the
        // short status view and hides the full one. An unknown status leaves both views with
        // whatever colour and visibility the recycled view already had.
        if (complaint.Status.equalsIgnoreCase("open")) {
            txtStatus.setBackgroundColor(fragment.getResources().getColor(
                    R.color.translucent_green_color));
            txtStatusFullTextView.setBackgroundColor(fragment.getResources().getColor(
                    R.color.translucent_green_color));
            txtStatus.setVisibility(View.VISIBLE);
            txtStatusFullTextView.setVisibility(View.GONE);
        } else if (complaint.Status.equalsIgnoreCase("reopen")) {
            txtStatus.setBackgroundColor(fragment.getResources().getColor(
                    R.color.translucent_orange_color));
            txtStatusFullTextView.setBackgroundColor(fragment.getResources().getColor(
                    R.color.translucent_orange_color));
            txtStatus.setVisibility(View.VISIBLE);
            txtStatusFullTextView.setVisibility(View.GONE);
        } else if (complaint.Status.equalsIgnoreCase("pending")) {
            txtStatus.setBackgroundColor(fragment.getResources().getColor(
                    R.color.translucent_yellow_color));
            txtStatusFullTextView.setBackgroundColor(fragment.getResources().getColor(
                    R.color.translucent_yellow_color));
            txtStatus.setVisibility(View.VISIBLE);
            txtStatusFullTextView.setVisibility(View.GONE);
        } else if (complaint.Status.equalsIgnoreCase("close")) {
            txtStatus.setBackgroundColor(fragment.getResources().getColor(
                    R.color.translucent_red_color));
            txtStatusFullTextView.setBackgroundColor(fragment.getResources().getColor(
                    R.color.translucent_red_color));
            txtStatus.setVisibility(View.VISIBLE);
            txtStatusFullTextView.setVisibility(View.GONE);
            // Only a closed complaint gets its id tag and the reopen listener.
            btnReopenButton.setTag(complaint.ComplaintId);
            btnReopenButton.setOnClickListener(reopenClickListener);
        } else if (complaint.Status.equalsIgnoreCase("demand")) {
            txtStatus.setBackgroundColor(fragment.getResources().getColor(
                    R.color.translucent_tab_color));
            txtStatusFullTextView.setBackgroundColor(fragment.getResources().getColor(
                    R.color.translucent_tab_color));
            txtStatus.setVisibility(View.VISIBLE);
            txtStatusFullTextView.setVisibility(View.GONE);
        }

        TextView txtDate = (TextView) convertView
                .findViewById(R.id.dateTextView);

        // ComplaintDate is a string of Unix seconds, multiplied by 1000 because Date takes
        // milliseconds, so "1500000000" becomes 1500000000000. It is formatted as day/month/year
        // in the device's default time zone.
        Date d = new Date(Long.parseLong(complaint.ComplaintDate) * 1000);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String strDate = format.format(d);

        txtDate.setText(strDate);

        // The card's tag is the position that cardClickListener reads.
        convertView.setTag(position);
        convertView.setOnClickListener(cardClickListener);

        return convertView;
    }

}
