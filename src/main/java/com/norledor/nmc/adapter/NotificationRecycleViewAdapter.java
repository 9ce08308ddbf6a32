/*
 * Lists media notifications from the static MessageBoxFragment.lstMediaNotifications and, when a
 * row carrying a complaint number is tapped, loads that complaint's details and opens the details
 * screen. The tap goes to openComplaint, which checks the number and the connection, stores the
 * number in Variables.ComplaintId and calls startComplaintLoad. That method shows the shared
 * progress dialog and runs loadComplaintDetail on a new thread. loadComplaintDetail fetches the
 * details into Variables.complaintResponse, then switches back to the UI thread to dismiss the
 * dialog and start the activity.
 */
package com.norledor.nmc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.fragments.MessageBoxFragment;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.MainComplaintDetailsActivity;
import com.norledor.nmc.smartnashik.R;

public class NotificationRecycleViewAdapter extends
		RecyclerView.Adapter<ReceiptViewHolder> {

	Fragment fragment;

	public NotificationRecycleViewAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	void startComplaintLoad() {
		Variables.ProgressDialog.show();
		Thread thread = new Thread() {

			@Override
			public void run() {
				loadComplaintDetail();
			}
		};
		thread.start();
	}

	void openComplaint(int index) {
		// A blank complaint number makes the tap do nothing; without a connection, only a toast is
		// shown and no load starts.
		String complaintNo = MessageBoxFragment.lstMediaNotifications
				.get(index).ComplaintNo;
		if (!ValidationHelper.isNullOrBlank(complaintNo)) {
			if (!Connectivity.isConnectingToInternet(fragment.getActivity())) {
				Toast.makeText(fragment.getActivity(),
						fragment.getString(R.string.no_internet),
						Toast.LENGTH_LONG).show();
				return;
			}

			Variables.ComplaintId = complaintNo;
			startComplaintLoad();
		}
	}

	void loadComplaintDetail() {
		// This runs off the UI thread and reads the number that openComplaint stored, so that
		// number must be set before the thread starts.
		Variables.complaintResponse = DataDownloadServiceHelper
				.GetComplaintDetail(Variables.ComplaintId, true);

		final Activity activity = fragment.getActivity();
		// If the fragment has been detached, there is no activity to start, so the dialog is
		// dismissed and nothing opens.
		if (activity == null) {
			Variables.ProgressDialog.dismiss();
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Variables.ProgressDialog.dismiss();

				// A null response closes the dialog without opening anything.
				if (Variables.complaintResponse != null) {
					Variables.isAllComplaints = false;
					Intent intent = new Intent(activity,
							MainComplaintDetailsActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(
							R.anim.enter_from_right, R.anim.exit_to_left);
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		return MessageBoxFragment.lstMediaNotifications.size();
	}

	@Override
	public void onBindViewHolder(final ReceiptViewHolder holder, final int position) {
		holder.receiptTextView
				.setText(MessageBoxFragment.lstMediaNotifications.get(position).Message);
		holder.parentLayout.setTag(position);
		holder.parentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				openComplaint(index);
			}
		});
	}

	@Override
	public ReceiptViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.receipt_item_card_view, viewGroup, false);

		return new ReceiptViewHolder(itemView);
	}
}
