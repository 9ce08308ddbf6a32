/*
 * Shows one complaint's details, read from Variables.complaintResponse, and lets the user reopen
 * it once it is closed. onCreateView inflates the layout once, keeps the views in fields and calls
 * bindComplaintDetails, and later calls reuse the cached rootView. A reopen goes through
 * ReopenComplaintDialog, whose dismissal sends a Volley POST from ReopenComplaint. A non-blank
 * response starts FetchComplaintDetailThread, which calls fetchComplaintDetail off the UI thread
 * to reload the shared complaint and then rebinds on the UI thread. State is shared through static
 * fields of Variables such as ComplaintId, AppUserData and the image loader.
 */
package com.norledor.nmc.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.dialogs.ReopenComplaintDialog;
import com.norledor.nmc.entities.ComplaintResponse;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.singletons.VolleySingleton;
import com.norledor.nmc.smartnashik.PhotoViewerActivity;
import com.norledor.nmc.smartnashik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayComplaintDetailsFragment extends Fragment
{
	TextView complaintIdText, complaintTitleText, complaintFromText, statusText, descriptionText, landmarkText, addressText, pincodeText, subHeaderText;
	ImageView complaintImageView;
	View rootView;
	ProgressBar imageLoadingProgressBar;
	LinearLayout replyLayout, imageLayout;
	/**
	 * Created in onCreateView. The reopen request's failure paths dismiss it and use its context
	 * for their toasts.
	 */
	CircularProgressDialog progressDialog;

	Button reopenButton;

	/**
	 * Opens a ReopenComplaintDialog that can't be closed by tapping outside it. Whatever reply it
	 * holds is read in dismissListener after it closes.
	 */
	View.OnClickListener reopenClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ReopenComplaintDialog dialog = new ReopenComplaintDialog(getActivity());
			dialog.setTitle(getString(R.string.caption_reopen_complaint));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(dismissListener);
			dialog.show();
		}
	};

	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialogInterface)
		{
			// The cast holds because this listener is only attached to ReopenComplaintDialog
			// instances, in reopenClickListener.
			ReopenComplaintDialog dialog = (ReopenComplaintDialog) dialogInterface;

			// A null or blank Reply sends nothing, so closing the dialog without text makes no
			// request.
			if (ValidationHelper.isNullOrBlank(dialog.Reply) == false)
			{
				ReopenComplaint(dialog.Reply);
			}
		}
	};

	public void ReopenComplaint(final String reply)
	{
		// Checked before the request is built, so an offline device gets a toast and nothing is
		// queued.
		if (Connectivity.isConnectingToInternet(getActivity()) == false)
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
			return;
		}

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://grievance.municipal.example/public/android/index.php?option=reopen");

		// The response body is treated as a status string. Any non-blank body reloads the
		// complaint, and the body "403" first shows the not-reopened message. A blank body does
		// nothing.
		StringRequest request = new StringRequest(Request.Method.POST, urlBuilder.toString(), new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				try
				{
					if (ValidationHelper.isNullOrBlank(response) == false)
					{
						if (response.equalsIgnoreCase("403"))
						{
							Toast.makeText(DisplayComplaintDetailsFragment.this.getActivity(),
									getResources().getString(R.string.not_reopen), Toast.LENGTH_LONG).show();
						}

						// fetchComplaintDetail calls DataDownloadServiceHelper directly and then
						// posts the rebind to the UI thread, so it is started on its own thread
						// here.
						FetchComplaintDetailThread thread = new FetchComplaintDetailThread();
						thread.fragment = DisplayComplaintDetailsFragment.this;
						thread.start();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(progressDialog.getContext(), R.string.fail_msg_reopen, Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				progressDialog.dismiss();
				Toast.makeText(progressDialog.getContext(), R.string.fail_msg_reopen, Toast.LENGTH_LONG).show();
			}
		})
		{
			@Override
			public Map<String, String> getParams()
			{
				// Sent as POST form parameters. User name, mobile number and complaint id are read
				// from Variables when Volley builds the body, and reply is the dialog text
				// captured by the enclosing method.
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_name", Variables.AppUserData.Name);
				params.put("mobile_number", Variables.AppUserData.ContactNumber);
				params.put("id", Variables.ComplaintId);
				params.put("reply", reply);

				return params;
			};
		};

		// The initial timeout is 60000 ms, with one retry and a backoff multiplier of 1. Volley
		// adds timeout × multiplier on a retry, so the second attempt waits 60000 + 60000 = 120000
		// ms before the error listener runs.
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
		VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);

	}

	/**
	 * Shows imageLoadingProgressBar while the complaint image loads, and hides it on failure or
	 * completion.
	 */
	SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener()
	{
		@Override
		public void onLoadingStarted(String imageUri, View view)
		{
			imageLoadingProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			imageLoadingProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			imageLoadingProgressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Stores the result in Variables.complaintResponse and binds it through runOnUiThread, so this
	 * can run on a worker thread. On a null result, or once the fragment has left its activity,
	 * neither the view nor Variables.ProgressDialog is touched.
	 */
	void fetchComplaintDetail()
	{
		Variables.complaintResponse = DataDownloadServiceHelper.GetComplaintDetail(Variables.ComplaintId, false);
		Activity activity = getActivity();
		// getActivity() is read once, so the null check and the runOnUiThread call use the same
		// reference even if the fragment detaches in between.
		if (Variables.complaintResponse != null && activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					bindComplaintDetails();
					Variables.ProgressDialog.dismiss();

				}
			});
		}
	}

	/**
	 * setBackground exists from API 16 (JELLY_BEAN), so older devices get the deprecated
	 * setBackgroundDrawable. The annotation stops lint flagging the newer call.
	 */
	@SuppressLint("NewApi")
	void setStatusBackground(Drawable background)
	{
		if (Constants.CURRENT_SDK >= Build.VERSION_CODES.JELLY_BEAN)
		{
			statusText.setBackground(background);
		}
		else
		{
			// noinspection deprecation
			statusText.setBackgroundDrawable(background);
		}
	}

	void bindComplaintDetails()
	{
		ComplaintResponse complaint = Variables.complaintResponse;

		// Each text field is set only when its value is non-blank. A blank value leaves whatever
		// the view already shows, such as layout text or an earlier bind.
		if (complaint != null)
		{
			if (!ValidationHelper.isNullOrBlank(complaint.ImageURL))
			{
				imageLayout.setVisibility(View.VISIBLE);
				Variables.imageLoader.displayImage(complaint.ImageURL, complaintImageView, Variables.options, imageLoadingListener);
			}
			else
			{
				imageLayout.setVisibility(View.GONE);
			}

			// The id shown comes from Variables.ComplaintId, not from the response object.
			if (!ValidationHelper.isNullOrBlank(Variables.ComplaintId))
			{
				complaintIdText.setText(Variables.ComplaintId);
			}

			if (!ValidationHelper.isNullOrBlank(complaint.ComplaintTitle))
			{
				complaintTitleText.setText(complaint.ComplaintTitle);
			}

			if (!ValidationHelper.isNullOrBlank(complaint.ComplaintFrom))
			{
				complaintFromText.setText(complaint.ComplaintFrom);
			}

			if (!ValidationHelper.isNullOrBlank(complaint.Status))
			{
				statusText.setText(complaint.Status);
			}

			if (!ValidationHelper.isNullOrBlank(complaint.Description))
			{
				descriptionText.setText(complaint.Description);
			}

			if (!ValidationHelper.isNullOrBlank(complaint.Landmark))
			{
				landmarkText.setText(complaint.Landmark);
			}

			if (!ValidationHelper.isNullOrBlank(complaint.Address))
			{
				addressText.setText(complaint.Address);
			}

			if (!ValidationHelper.isNullOrBlank(complaint.Pincode))
			{
				pincodeText.setText(complaint.Pincode);
			}

			// Hidden first, so a rebind after a status change doesn't leave the button showing
			// from an earlier closed state. Only the "close" branch below can show it again.
			reopenButton.setVisibility(View.GONE);

			// Status is matched without regard to case: "open" is green, "reopen" orange,
			// "pending" yellow and "close" red. Any other value keeps the current background.
			if (complaint.Status.equalsIgnoreCase("open"))
			{
				setStatusBackground(getResources().getDrawable(R.drawable.green_round_corner_selector));
			}
			else if (complaint.Status.equalsIgnoreCase("reopen"))
			{
				setStatusBackground(getResources().getDrawable(R.drawable.orange_round_corner_selector));
			}
			else if (complaint.Status.equalsIgnoreCase("pending"))
			{
				setStatusBackground(getResources().getDrawable(R.drawable.yellow_round_corner_selector));
			}
			else if (complaint.Status.equalsIgnoreCase("close"))
			{
				setStatusBackground(getResources().getDrawable(R.drawable.red_round_corner_selector));

				// A closed complaint offers reopening only while FeedbackFlag equals "0". Any
				// other flag leaves the button hidden.
				if (complaint.FeedbackFlag.equals("0"))
				{
					// The button is tagged with the response's complaint id, while the reopen
					// request itself sends Variables.ComplaintId.
					reopenButton.setTag(complaint.ComplaintId);
					reopenButton.setVisibility(View.VISIBLE);
					reopenButton.setOnClickListener(reopenClickListener);
				}
			}

			// Both stay hidden on every bind, whatever the response holds.
			replyLayout.setVisibility(View.GONE);
			subHeaderText.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is inflated and bound only on the first call. Later calls remove the cached
		// rootView from the given container and return it without rebinding.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_display_complaint_details, container, false);

			progressDialog = new CircularProgressDialog(getActivity());

			LinearLayout complaintNoLayout = rootView.findViewById(R.id.complaintNoLayout);
			LinearLayout complaintFromLayout = rootView.findViewById(R.id.complaintFromLayout);

			// In the all-complaints listing the complaint number and sender rows are hidden;
			// otherwise both are shown.
			if (Variables.isAllComplaints)
			{
				complaintNoLayout.setVisibility(View.GONE);
				complaintFromLayout.setVisibility(View.GONE);
			}
			else
			{
				complaintNoLayout.setVisibility(View.VISIBLE);
				complaintFromLayout.setVisibility(View.VISIBLE);
			}

			complaintIdText = rootView.findViewById(R.id.complaintIdTextView);
			complaintTitleText = rootView.findViewById(R.id.complaintTitleTextView);
			complaintFromText = rootView.findViewById(R.id.complaintFromTextView);
			statusText = rootView.findViewById(R.id.statusTextView);
			descriptionText = rootView.findViewById(R.id.descriptionTextView);
			landmarkText = rootView.findViewById(R.id.landmarkTextView);
			addressText = rootView.findViewById(R.id.addressTextView);
			pincodeText = rootView.findViewById(R.id.pincodeTextView);
			complaintImageView = rootView.findViewById(R.id.complaintImageView);
			complaintImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ComplaintResponse complaint = Variables.complaintResponse;

					// Tapping the image opens PhotoViewerActivity with a one-item list holding the
					// image URL, handed over through Variables.lstSiteHistoryImages rather than
					// the intent. Nothing happens when the URL is blank.
					if (!ValidationHelper.isNullOrBlank(complaint.ImageURL))
					{
						List<String> lstHistoryImages = new ArrayList<String>();
						lstHistoryImages.add(complaint.ImageURL);
						Variables.lstSiteHistoryImages = lstHistoryImages;
						Activity activity = getActivity();
						Intent intent = new Intent(activity, PhotoViewerActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
					}
				}
			});

			// The reply, image and reopen views start hidden. bindComplaintDetails shows the image
			// layout and the reopen button when the data calls for them.
			replyLayout = rootView.findViewById(R.id.replyLayout);
			replyLayout.setVisibility(View.GONE);

			imageLayout = rootView.findViewById(R.id.imageLayout);
			imageLayout.setVisibility(View.GONE);

			reopenButton = rootView.findViewById(R.id.reopenComplaintButton);
			reopenButton.setVisibility(View.GONE);

			subHeaderText = rootView.findViewById(R.id.subHeader);

			imageLoadingProgressBar = rootView.findViewById(R.id.imageLoadingProgressBar);

			// Binds whatever Variables.complaintResponse holds at creation. With null, nothing is
			// filled and the hidden defaults stay.
			bindComplaintDetails();
		}
		else
		{
			container.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Records this fragment's index in the shared Variables state each time it comes to the
		// foreground.
		Variables.SelectedFragmentIndex = 14;
	}
}
