/*
 * Hosts the messages screen: a ViewPager with a single NewsFragment page and a circle indicator,
 * under a toolbar with a back arrow. While the activity exists, a broadcast receiver listens for
 * the app's display-message action and shows each pushed message in a dialog. The receiver is
 * registered in onCreate and unregistered in onDestroy. The public Hide and Show methods swap the
 * toolbar between its receipts item and its messages caption.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.fragments.NewsFragment;
import com.norledor.nmc.widgets.CirclePageIndicator;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends AppCompatActivity {

    ViewPager viewPager;
    CirclePageIndicator pageIndicator;
    DrawerArrowDrawable homeArrow;

    SectionsPagerAdapter pagerAdapter;
    /**
     * Page titles by index. getPageTitle indexes it directly, so it needs at least as many entries
     * as the adapter has fragments.
     */
    private String[] tabs = {"Messages"};

    /**
     * Records the selected page index and asks the activity to rebuild its options menu on each
     * change.
     */
    public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        int pageIndex;

        /**
         * Stays 0 until a page is selected.
         */
        public final int getCurrentPage() {
            return pageIndex;
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            this.pageIndex = position;
            supportInvalidateOptionsMenu();
        }

    }

    /**
     * Holds a single NewsFragment, created along with the adapter, which onCreate builds once.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<Fragment>();
            fragments.add(new NewsFragment());

        }

        @Override
        public int getCount() {
            return (null != fragments) ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position beyond the tabs array throws ArrayIndexOutOfBoundsException.
            return tabs[position];
        }


    }

    /**
     * Shows the messages caption in place of the receipts item; ShowReceiptsMenuItem does the
     * exact reverse.
     */
    public void HideReceiptsMenuItem() {
        TextView receiptsTextView = findViewById(R.id.receiptsTextView);
        receiptsTextView.setVisibility(View.GONE);
        TextView nmcMessagesTextView = findViewById(R.id.nmcMessagesTextView);
        nmcMessagesTextView.setVisibility(View.VISIBLE);

    }

    public void ShowReceiptsMenuItem() {
        TextView receiptsTextView = findViewById(R.id.receiptsTextView);
        receiptsTextView.setVisibility(View.VISIBLE);
        TextView nmcMessagesTextView = findViewById(R.id.nmcMessagesTextView);
        nmcMessagesTextView.setVisibility(View.GONE);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarColor() {
        // Same Lollipop bar coloring as elsewhere, but only the status bar is colored here.
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without extras throws here; the exception is logged and no dialog
                // appears.
                String newMessage = intent.getExtras().getString("msg");

                showMessageDialog(newMessage);

                // Set only after the dialog call returns without an exception.
                Variables.isNotificationSaved = true;

            } catch (Exception ex) {
                AppLogging.Log(NewsActivity.this, ex);
            }
        }
    };


    /**
     * The dialog currently or last shown; it also serves as the guard against stacking dialogs.
     */
    AlertDialog messageDialog;

    void showMessageDialog(String message) {
        // A new dialog is built only when none is showing. A message that arrives while one is
        // open is dropped, not queued.
        if (messageDialog == null || (messageDialog != null && !messageDialog.isShowing())) {
            messageDialog = new AlertDialog(NewsActivity.this);
            messageDialog.setTitle(getString(R.string.app_name));
            // The message is inserted into the push_format_message resource with String.format.
            messageDialog.setMessage(String.format(getString(R.string.push_format_message), message));
            messageDialog.setPositiveButton(getString(R.string.caption_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    // clear all notifications.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Pressing OK also cancels all of this app's notifications, not only the one
                    // behind this message.
                    notificationManager.cancelAll();
                }
            });
            messageDialog.show();
        }
    }

    void setupHomeButton() {
        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(homeArrow);
        homeArrow.setProgress(1.0f);
        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back, and the slide-out transition is requested here as well as inside
                // onBackPressed.
                onBackPressed();
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Every back path ends with the left-to-right slide.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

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

        // register for push notification
        registerReceiver(messageReceiver, new IntentFilter("com.norledor.nmc.smartnashik.DISPLAY_MESSAGE"));

        // The receiver registered above is unregistered in onDestroy. The two calls must stay
        // paired, because unregistering a receiver that was never registered throws.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.fragmentPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pageIndicator = findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setCurrentItem(0);
        // DetailOnPageChangeListener is given to the indicator, not to the pager.
        pageIndicator.setOnPageChangeListener(new DetailOnPageChangeListener());
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
