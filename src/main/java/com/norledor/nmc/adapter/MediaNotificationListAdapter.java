/*
 * Lists media notifications from the static MessageBoxFragment.lstMediaNotifications. Each row
 * shows the message, an optional image with a progress spinner, and a bubble background when the
 * notification has a complaint number. Tapping a row while online either downloads that
 * complaint's details on a worker thread and then asks WelcomeViewActivity for view 21, or opens
 * the notification's link. The complaint id and the downloaded response pass through shared
 * Variables fields. Variables.ProgressDialog is shown before the download and dismissed after it.
 */
package com.norledor.nmc.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.entities.MultiMediaNotification;
import com.norledor.nmc.fragments.MessageBoxFragment;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class MediaNotificationListAdapter extends BaseAdapter {
	private Fragment fragment;
	/**
	 * Colour resources picked by position modulo 8, e.g. row 12 gets index 4.
	 */
	final int[] colors = new int[] { R.color.blue_color, 
								R.color.purple_color, 
								R.color.light_purple_color, 
								R.color.pink_color, 
								R.color.light_pink_color, 
								R.color.orange_color, 
								R.color.light_orange_color, 
								R.color.yellow_color };
	
	public MediaNotificationListAdapter(Fragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public int getCount() {
		return MessageBoxFragment.lstMediaNotifications.size();
	}

	@Override
	public Object getItem(int position) {
		return MessageBoxFragment.lstMediaNotifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("NewApi") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            vi = mInflater.inflate(R.layout.media_notification_item, null);
        }
        
        MultiMediaNotification multiMediaNotification = MessageBoxFragment.lstMediaNotifications.get(position);
        
        ImageView notificationImageView = (ImageView) vi.findViewById(R.id.notificationImageView);
        // Looks up the spinner by the library's progress id inside the row layout.
        progressBar = (ProgressBar) vi.findViewById(com.belretia.library.R.id.progress);
        
        // Rows without an image URL hide both the image and the spinner. Both branches set
        // visibility because a recycled row may carry the other state.
        if (!ValidationHelper.isNullOrBlank(multiMediaNotification.ImageURL)) {
        	notificationImageView.setVisibility(View.VISIBLE);
        	progressBar.setVisibility(View.VISIBLE);
        	
        	Variables.imageLoader.displayImage(multiMediaNotification.ImageURL, notificationImageView, Variables.options, imageLoadingListener);
        } else {
        	notificationImageView.setVisibility(View.GONE);
        	progressBar.setVisibility(View.GONE);
        }
        
        TextView notificationTextView = (TextView) vi.findViewById(R.id.notificationTextView);
        notificationTextView.setText(multiMediaNotification.Message);
        
        TextView backGroundColorTextView = (TextView) vi.findViewById(R.id.backGroundColorTextView);
        backGroundColorTextView.setBackgroundColor(fragment.getResources().getColor(colors[position%colors.length]));
        
        backGroundColorTextView.setVisibility(View.GONE);
        
        // Complaint notifications get the yellow bubble. setBackground exists only from Jelly Bean
        // on, so older SDKs use setBackgroundDrawable. Other rows get a transparent background,
        // which also clears a bubble left on a recycled row.
        if (!ValidationHelper.isNullOrBlank(multiMediaNotification.ComplaintNo)) {
        	if (Constants.CURRENT_SDK < Build.VERSION_CODES.JELLY_BEAN) {
				vi.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.bubble_yellow));        				
			} else {
				vi.setBackground(fragment.getResources().getDrawable(R.drawable.bubble_yellow));        				
			}
        } else {
        	vi.setBackgroundColor(fragment.getResources().getColor(R.color.transparent_color));
        }
        
    	// Stores the position as a String tag, which the click listener parses back with
    	// Integer.parseInt.
    	vi.setTag(String.valueOf(position));
    	vi.setOnClickListener(itemClickListener);
        
		return vi;
	}
	
	OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// When offline, a tap only shows a toast and stops here.
			if (!Connectivity.isConnectingToInternet(fragment.getActivity())) {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
				return;
			}
			
			int itemTag = Integer.parseInt(String.valueOf(v.getTag()));
			
			MultiMediaNotification multiMediaNotification = MessageBoxFragment.lstMediaNotifications.get(itemTag);
			
			// A complaint number takes precedence over a link. A row with neither does nothing.
			if(!ValidationHelper.isNullOrBlank(multiMediaNotification.ComplaintNo)) {
				Variables.ComplaintId = multiMediaNotification.ComplaintNo;
				startComplaintDownload();
			} else {
				if(!ValidationHelper.isNullOrBlank(multiMediaNotification.Link)) {
					// Trims the link so surrounding whitespace does not end up in the parsed URI.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(multiMediaNotification.Link.trim()));
					fragment.startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Shows the dialog on the clicking (UI) thread, then runs the blocking download on a new
	 * thread so the UI is not held up.
	 */
	void startComplaintDownload() {
		Variables.ProgressDialog.show();
		new Thread() {
			public void run() {
				fetchComplaintDetail();
			};
		}.start();
	}
	
	/**
	 * Runs on the worker thread, so screen changes and the dialog dismissal are posted with
	 * runOnUiThread; after a failed download the dialog's own dismiss posts itself.
	 */
	void fetchComplaintDetail() {
		// Keeps the result in the shared Variables.complaintResponse. A null result means no
		// navigation happens.
		Variables.complaintResponse = DataDownloadServiceHelper.GetComplaintDetail(Variables.ComplaintId, true);
		
		if (Variables.complaintResponse != null) {
			fragment.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (fragment.getActivity() instanceof WelcomeViewActivity) {
						((WelcomeViewActivity)fragment.getActivity()).displayView(21, true);
					}
					Variables.ProgressDialog.dismiss();
				}
			});
		} else {
			Variables.ProgressDialog.dismiss();
		}
	}
	
	ProgressBar progressBar;
	
	/**
	 * One listener serves every row. It finds the spinner through the image view's parent, so each
	 * callback updates the bar beside the image it loaded, as long as the spinner sits under that
	 * same parent.
	 */
	SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((View) view.getParent()).findViewById(com.belretia.library.R.id.progress).setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			((View) view.getParent()).findViewById(com.belretia.library.R.id.progress).setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			((View) view.getParent()).findViewById(com.belretia.library.R.id.progress).setVisibility(View.VISIBLE);
		}
	};
}
