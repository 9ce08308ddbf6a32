/*
 * Subclasses call setUpToolbar after setContentView, and their layout must contain mainToolbar and
 * homeImageView. Tapping the arrow runs the same onBackPressed as the system Back key, so both
 * leave with the same animation.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norledor.nmc.common.Constants;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

/**
 * Base of the screens opened over the main screen: the toolbar's home icon is a back arrow, and
 * leaving slides the screen out to the right.
 */
abstract class BackArrowActivity extends AppCompatActivity {

    /**
     * Makes mainToolbar the action bar with homeImageView as its back arrow, and gives the status
     * bar the app's dark colour. Call it after setContentView.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void setUpToolbar() {
        // Before Lollipop the status bar is left as it is.
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor has an effect only when the window draws system bar backgrounds
            // and the status bar is not translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
        }
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        // Zero insets let the custom toolbar content start at the very edges.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        // Overriding isLayoutRtl to false makes the drawable draw as in a left-to-right layout
        // whatever the device's direction.
        DrawerArrowDrawable backArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        backArrow.setProgress(1f);
        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(backArrow);
        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the finishing activity slides out to the right.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
