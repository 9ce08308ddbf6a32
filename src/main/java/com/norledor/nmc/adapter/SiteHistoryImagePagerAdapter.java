/*
 * Builds swipeable, zoomable image pages from the shared Variables.lstSiteHistoryImages list,
 * which callers such as NMCMessageRecycleViewAdapter fill before opening the viewer.
 * instantiateItem inflates a page, starts loading its URL with the shared image loader and adds
 * the page to the container. destroyItem removes the page again. isViewFromObject works because
 * the page view itself is returned as the key object.
 */
package com.norledor.nmc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.widgets.ZoomableImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class SiteHistoryImagePagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	Context context;
	
	public SiteHistoryImagePagerAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public int getCount() {
		return Variables.lstSiteHistoryImages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = inflater.inflate(R.layout.site_history_image_pager_item, container, false);
		
		// The list is read at the moment each page is built, so a change to it shows only on pages
		// built afterwards.
		String imageUrl = Variables.lstSiteHistoryImages.get(position);
		
		ZoomableImageView zoomableImageView = (ZoomableImageView)
				itemView.findViewById(R.id.zoomableImageView);
		zoomableImageView.setMaxZoom(4f);
		
		final SmoothProgressBar smoothProgressBar = (SmoothProgressBar)itemView.findViewById(R.id.smoothProgressBar);
		
		Variables.imageLoader.displayImage(imageUrl, zoomableImageView, Variables.ExactImageoptions, new SimpleImageLoadingListener(){
			
			// The progress bar is visible only while the image loads; it hides on both success and
			// failure.
			@Override
			public void onLoadingComplete(String imageUri, View view,	Bitmap loadedImage) {
				smoothProgressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				smoothProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				smoothProgressBar.setVisibility(View.VISIBLE);
			}			
		});
		 
        container.addView(itemView, 0);
        return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * No page state is saved or restored, so after a restore the pages are rebuilt from the list.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
