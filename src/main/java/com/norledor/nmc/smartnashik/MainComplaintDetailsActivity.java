/*
 * Builds the three fragments in onCreate and serves them by position from a FragmentPagerAdapter.
 * The TabLayout takes its titles from getPageTitle.
 */
package com.norledor.nmc.smartnashik;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.norledor.nmc.fragments.ComplaintRepliesFragment;
import com.norledor.nmc.fragments.DisplayComplaintDetailsFragment;
import com.norledor.nmc.fragments.SingleComplaintMapFragment;

/**
 * A complaint's details, replies and place on the map, one tab each. Its openers set
 * Variables.complaintResponse and Variables.ComplaintId first.
 */
public class MainComplaintDetailsActivity extends BackArrowActivity {

    /**
     * Titles are matched to the fragments array by index, so the two must keep the same length and
     * order.
     */
    private String[] tabs = {"Details", "Replies", "Map"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_complaint_details);
        setUpToolbar();

        // Declared final so the anonymous adapter can read it.
        final Fragment[] fragments = {new DisplayComplaintDetailsFragment(), new ComplaintRepliesFragment(),
                new SingleComplaintMapFragment()};
        ViewPager viewPager = findViewById(R.id.complaintDetailsPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter calls getItem only when the fragment manager does not already hold
                // that position's fragment. After the activity is recreated, the restored
                // fragments are used instead of these.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }
        });
        ((TabLayout) findViewById(R.id.complaintDetailsTabLayout)).setupWithViewPager(viewPager);
    }
}
