/*
 * Pages banner images in a ViewPager that appears endless. With two or more banners the page count
 * is Integer.MAX_VALUE, and each page shows the banner at its position modulo the list size. A
 * single banner gives one page, and an empty list also gives one page, showing an error
 * placeholder. Each page's image keeps its raw pager position in its tag; tapping it opens
 * BannerWebViewActivity with that banner's Link, but only when the context is a
 * WelcomeViewActivity.
 */
package com.norledor.nmc.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Banner;
import com.norledor.nmc.smartnashik.BannerWebViewActivity;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.List;

public class BannerInfiniteAdapter extends PagerAdapter {

    private Context context;
    LayoutInflater inflater;
    private List<Banner> lstBanner;
    private int pos = 0;

    /**
     * Instantiates a new banner infinite adapter.
     *
     * @param context   the context
     * @param lstBanner the lst banner
     */
    public BannerInfiniteAdapter(Context context, List<Banner> lstBanner) {
        this.context = context;
        this.lstBanner = lstBanner;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {

        // Example with 3 banners: pager position 7 shows banner 7 % 3 = 1, and position 8 shows
        // banner 2.
        if (lstBanner.size() > 1)
            return Integer.MAX_VALUE;
        else
            return 1;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View viewLayout = inflater.inflate(R.layout.pager_item, container,
                false);

        // an empty list still shows one placeholder page
        pos = lstBanner.size() > 0 ? position % lstBanner.size() : 0;

        ImageView imageView = (ImageView) viewLayout
                .findViewById(R.id.imageView);

        if (lstBanner.size() > 0)
            Variables.imageLoader.displayImage(lstBanner.get(pos).Image, imageView,
                    Variables.options);
        else {
            imageView.setImageResource(R.drawable.ic_error);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setPadding(1, 1, 1, 1);
            imageView.setBackgroundResource(R.drawable.default_border);
        }

        // The raw pager position is stored, and the click handler reduces it modulo the list size
        // when the tap happens.
        imageView.setTag(Integer.valueOf(position));
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int newPos = (Integer) view.getTag();

                // The empty-list check keeps the placeholder page from taking a modulo by zero.
                if (context instanceof WelcomeViewActivity && !lstBanner.isEmpty()) {

                    WelcomeViewActivity activity = (WelcomeViewActivity) context;

                    Intent i = new Intent(activity, BannerWebViewActivity.class);
                    i.putExtra("link", lstBanner.get(newPos % lstBanner.size()).Link);
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            }
        });

        // This moves pos to the next index, wrapping to 0 after the last. The next call recomputes
        // pos from its own position anyway.
        if (pos >= lstBanner.size() - 1)
        {
            pos = 0;
        } else {
            pos = pos + 1;
        }

        Log.i("Posittion", pos + "");

        // The page is added to the container and returned, so that isViewFromObject can match it
        // and destroyItem can remove it.
        container.addView(viewLayout);

        return viewLayout;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }
}
