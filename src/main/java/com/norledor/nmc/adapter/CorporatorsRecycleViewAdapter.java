/*
 * Binds a list of corporators into RecyclerView cards that show a language-dependent name, the
 * ward number and a photo loaded from a URL with a progress bar. Tapping a card stores the chosen
 * corporator in the shared Variables.SelectedCorporator. It then asks the hosting
 * WelcomeViewActivity to show view 27, so the selection reaches the next screen only through that
 * shared state.
 */
package com.norledor.nmc.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Corporator;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.List;

public class CorporatorsRecycleViewAdapter extends RecyclerView.Adapter<CorporatorViewHolder> {
	/**
	 * The host fragment. Each click checks its activity to decide whether navigation can happen.
	 */
	Fragment fragment;
	/**
	 * Backing list, kept as the reference passed in. The adapter reads whatever that list holds
	 * when it binds.
	 */
	List<Corporator> corporators;

	public CorporatorsRecycleViewAdapter(Fragment fragment, List<Corporator> corporators) {
		this.fragment = fragment;
		this.corporators = corporators;
	}

	@Override
	public int getItemCount() {
		return corporators.size();
	}

	@Override
	public void onBindViewHolder(final CorporatorViewHolder holder, int position) {
		final Corporator corporator = corporators.get(position);

		// The name stays empty when the selected language is neither "en" nor "hi". Under "hi", a
		// blank Marathi name falls back to the English Name.
		String name = "";
		if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
			name = corporator.Name;
		} else if (Variables.SelectedLanguage.equalsIgnoreCase("hi")) {
			name = corporator.NameMarathi;
			if (ValidationHelper.isNullOrBlank(name)) {
				name = corporator.Name;
			}
		}

		holder.categoryTitleTextView.setText(name);
		holder.wardNoTextView.setText(String.valueOf(corporator.WardNo));

		// Universal Image Loader shows the photo asynchronously. On start the listeners reset the
		// bar to 0 and show it, and on completion or failure they hide it. Progress in bytes
		// becomes a percentage, e.g. 512 of 2048 gives 25.
		Variables.imageLoader.displayImage(corporator.ImageURL, holder.categoryPreviewImageView, Variables.options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				holder.progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				holder.progressBar.setProgress(0);
				holder.progressBar.setVisibility(View.VISIBLE);
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				holder.progressBar.setProgress(Math.round(100.0f * current / total));
			}
		});

		// Stores the position as the tag so the single shared click listener can find the
		// corporator again without a listener per row.
		holder.parentLayout.setTag(position);
		holder.parentLayout.setOnClickListener(itemClickListener);
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Unboxes the Integer position stored by onBindViewHolder.
			int itemTag = (Integer) v.getTag();
			if (fragment.getActivity() instanceof WelcomeViewActivity) {
				Variables.SelectedCorporator = corporators.get(itemTag);
				((WelcomeViewActivity)fragment.getActivity()).displayView(27, true);
			}
		}
	};

	@Override
	public CorporatorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.corporator_card_view, viewGroup, false);
		return new CorporatorViewHolder(itemView);
	}
}
