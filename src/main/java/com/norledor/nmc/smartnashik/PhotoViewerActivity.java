/*
 * Shows images full screen in a pager, opened at the index stored in Variables.SelectedPhotoIndex.
 * The shared toolbar is stripped down to a back arrow. The pages come from
 * SiteHistoryImagePagerAdapter, and the caller sets the selected index before starting this
 * activity.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norledor.nmc.adapter.SiteHistoryImagePagerAdapter;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class PhotoViewerActivity extends AppCompatActivity {

    ViewPager viewPager;

    DrawerArrowDrawable homeArrow;

    /**
     * Hides the drawer, notification, language and progress views, leaving only the back arrow.
     * Each of these views must exist in this layout, or the lookup returns null and the call
     * throws.
     */
    void setupHomeButton() {
        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(homeArrow);

        homeImageView.setOnClickListener(homeClickListener);
        homeArrow.setProgress(1.0f);

        ImageView drawerImageView = findViewById(R.id.drawerImageView);
        drawerImageView.setVisibility(View.GONE);

        RelativeLayout notificationLayout = findViewById(R.id.notificationLayout);
        notificationLayout.setVisibility(View.GONE);

        ImageView languageImageView = findViewById(R.id.languageImageView);
        languageImageView.setVisibility(View.GONE);

        SmoothProgressBar smoothProgressBar = findViewById(R.id.smoothProgressBar);
        smoothProgressBar.setVisibility(View.GONE);
    }

    View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when the clicked view is the home image.
            if (v.getId() == R.id.homeImageView) {
                onBackPressed();
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarColor() {
        // From Lollipop on, the status and navigation bars take the dark theme color. The flags
        // must be changed before the color calls take effect.
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leaves with the left-to-right slide.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        applyStatusBarColor();
        // setup toolbar
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        // homeArrow must exist before setupHomeButton uses it.
        homeArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        setupHomeButton();

        viewPager = findViewById(R.id.photoViewerPager);
        SiteHistoryImagePagerAdapter adapter = new SiteHistoryImagePagerAdapter(PhotoViewerActivity.this);
        viewPager.setAdapter(adapter);
        // The index is set after the adapter is attached, and ViewPager clamps an index outside
        // the page range to the nearest valid page.
        viewPager.setCurrentItem(Variables.SelectedPhotoIndex);
    }
}
