/*
 * Shows a list of messages as cards, each with its text, an optional link, an optional date and an
 * optional picture, and opens a full-screen photo viewer when a card with a picture is tapped.
 * onCreateViewHolder inflates a card, and onBindViewHolder fills it from the list passed to the
 * constructor. The click handler passes the picture on through the shared
 * Variables.lstSiteHistoryImages list, which SiteHistoryImagePagerAdapter reads to build its
 * pages.
 */
package com.norledor.nmc.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.NMCMessage;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.PhotoViewerActivity;
import com.norledor.nmc.smartnashik.R;

import java.util.ArrayList;
import java.util.List;

public class NMCMessageRecycleViewAdapter extends
		RecyclerView.Adapter<NMCMessageViewHolder> {

	Fragment fragment;
	/**
	 * The adapter keeps the caller's list reference, so its size is the item count and later edits
	 * to it show after a refresh.
	 */
	List<NMCMessage> messages;

	public NMCMessageRecycleViewAdapter(Fragment fragment,
			List<NMCMessage> messages) {
		this.fragment = fragment;
		this.messages = messages;
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	@Override
	public void onBindViewHolder(final NMCMessageViewHolder holder,
			final int position) {
		NMCMessage nmcMessage = messages.get(position);

		holder.messageText.setText(nmcMessage.Message);

		// Each optional part sets its visibility in both branches because holders are recycled;
		// otherwise a card that last showed a link would keep it visible for a message without
		// one.
		if (!ValidationHelper.isNullOrBlank(nmcMessage.Link)) {
			holder.linkText.setText(nmcMessage.Link);
			holder.linkText.setVisibility(View.VISIBLE);
		} else {
			holder.linkText.setVisibility(View.GONE);
		}

		if (!ValidationHelper.isNullOrBlank(nmcMessage.MessageDate)) {
			holder.dateText.setText(nmcMessage.MessageDate);
			holder.dateText.setVisibility(View.VISIBLE);
		} else {
			holder.dateText.setVisibility(View.GONE);
		}

		if (!ValidationHelper.isNullOrBlank(nmcMessage.ImageURL)) {
			holder.pictureImage.setVisibility(View.VISIBLE);
			// The progress bar follows the load: it is shown when the loader reports a start and
			// hidden on either success or failure.
			Variables.imageLoader.displayImage(nmcMessage.ImageURL, holder.pictureImage,
					Variables.options, new SimpleImageLoadingListener(){
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.progressBar.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							holder.progressBar.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder.progressBar.setVisibility(View.GONE);
						}
					});
		} else {
			holder.pictureImage.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
		}

		// The position goes into the tag so the click handler looks up the message for the row
		// this view was last bound to.
		holder.parentLayout.setTag(position);
		holder.parentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				NMCMessage msg = messages.get(index);
				if (!ValidationHelper.isNullOrBlank(msg.ImageURL)) {
					List<String> selectedImages = new ArrayList<String>();
					selectedImages.add(msg.ImageURL);

					// This is set before the activity starts so that the viewer's pager finds
					// exactly this one image.
					Variables.lstSiteHistoryImages = selectedImages;

					Intent intent = new Intent(fragment.getActivity(),
							PhotoViewerActivity.class);
					fragment.getActivity().startActivity(intent);
					fragment.getActivity().overridePendingTransition(
							R.anim.enter_from_right, R.anim.exit_to_left);
				}
			}
		});
	}

	@Override
	public NMCMessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater
				.from(viewGroup.getContext())
				.inflate(R.layout.nmc_message_item_card_view, viewGroup, false);

		return new NMCMessageViewHolder(itemView);
	}
}
