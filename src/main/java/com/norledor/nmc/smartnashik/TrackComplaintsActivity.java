/*
 * Hosts two swipeable complaint lists, own and nearby, with two text tabs kept in step with the
 * pager, plus a floating button that starts complaint registration. The button first asks the
 * own-complaints fragment whether feedback is due. If it is not, LoadTypicalComplaint fetches
 * typical complaints over Volley and stores them in Variables. It then hands off to
 * LoadComplaintDepartmentsThread, which loads departments (falling back to
 * loadComplaintDepartments from assets) and opens RegisterComplaintActivity. shareComplaint sends
 * a plain-text description of one complaint through the system share chooser.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.ComplaintDepartmentXMLParser;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.ComplaintDepartment;
import com.norledor.nmc.entities.TypicalComplaint;
import com.norledor.nmc.fragments.AllNearByComplaintsFragment;
import com.norledor.nmc.fragments.ComplaintFragment;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.singletons.VolleySingleton;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TrackComplaintsActivity extends AppCompatActivity {

    /**
     * Built in onCreate before setupToolbar places it on the home button.
     */
    DrawerArrowDrawable drawerArrow;
    ViewPager viewPager;
    ComplaintSectionsPagerAdapter pagerAdapter;
    TextView ownedComplaintsMenu;
    TextView complaintMapMenu;
    /**
     * Shared with LoadComplaintDepartmentsThread, which dismisses it once departments finish
     * loading.
     */
    CircularProgressDialog progressDialog;

    /**
     * Titles by pager position.
     */
    private String[] tabs = {"Owned Complaints", "NearBy Complaints"};

    /**
     * Each tab carries its pager position as an Integer tag (0 or 1) set in onCreate; the cast
     * fails on a view without such a tag.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int currentItem = (Integer) v.getTag();
            viewPager.setCurrentItem(currentItem);
        }
    };

    private void LoadTypicalComplaint() {

        // When offline it returns before the dialog is shown, so nothing is left to dismiss.
        if (!Connectivity.isConnectingToInternet(this)) {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.show();
        // A plain GET whose query option selects typical complaints; no body is sent.
        StringBuilder postUrl = new StringBuilder();
        try {
            postUrl.append("http://complaints.example/public/android/index.php")
                    .append("?option=get_typicalcomplaints");

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest postRequest = new StringRequest(Request.Method.GET, postUrl.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (!ValidationHelper.isNullOrBlank(response)) {

                                progressDialog.dismiss();
                                // A body that is not a JSON array, or an element missing key,
                                // value or cnt, throws here; the catch below then only dismisses
                                // the dialog and shows no message.
                                JSONArray jsonArray = new JSONArray(response);
                                List<TypicalComplaint> lsttypicalcomplaints = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    TypicalComplaint complaint = new TypicalComplaint();
                                    complaint.key = jsonObject.getString("key");
                                    complaint.value = jsonObject.getString("value");
                                    complaint.cnt = jsonObject.getString("cnt");

                                    lsttypicalcomplaints.add(complaint);
                                }

                                // An empty array, like a blank body, shows the no-internet message
                                // and does not open registration.
                                if (lsttypicalcomplaints.size() > 0)
                                {
                                    Variables.lstTypicalComplaint = lsttypicalcomplaints;
                                    // The departments load next; the thread then opens registration.
                                    LoadComplaintDepartmentsThread departmentsThread = new LoadComplaintDepartmentsThread();
                                    departmentsThread.activity = TrackComplaintsActivity.this;
                                    departmentsThread.start();
                                }
                                else {
                                    Toast.makeText(TrackComplaintsActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                progressDialog.dismiss();
                                Toast.makeText(TrackComplaintsActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                });

        // The initial timeout is raised to 60000 ms, while the retry count and backoff multiplier
        // stay at Volley defaults.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * Parses the bundled asset xml_complaint_departments.xml with a SAX reader whose content
     * handler collects the departments. LoadComplaintDepartmentsThread calls it on its background
     * thread. On any exception it logs and returns null; if getAssets returns null, the handler's
     * list is returned without parsing.
     */
    List<ComplaintDepartment> loadComplaintDepartments() {
        XMLReader xmlReader;
        SAXParserFactory factory;
        InputStream is;
        ComplaintDepartmentXMLParser xmlParser;
        List<ComplaintDepartment> lstComplaintDepartments;
        try {
            factory = SAXParserFactory.newInstance();
            xmlReader = factory.newSAXParser().getXMLReader();
            xmlParser = new ComplaintDepartmentXMLParser();
            xmlReader.setContentHandler(xmlParser);
            AssetManager assets = getAssets();
            if (assets != null) {
                is = assets.open("xml_complaint_departments.xml");
                xmlReader.parse(new InputSource(is));
            }
            lstComplaintDepartments = xmlParser.getComplaintDepartments();

        } catch (Exception ex) {
            AppLogging.Log(this, ex);
            lstComplaintDepartments = null;
        }
        return lstComplaintDepartments;
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarColor() {

        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Unlike the splash screen, only the status bar is recoloured here.
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    void setupToolbar() {

        Toolbar mainToolbar = findViewById(R.id.mainToolbar);
        // Zero insets let the toolbar's custom views start at its edges.
        mainToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mainToolbar);

        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(drawerArrow);
        drawerArrow.setProgress(1f);
        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as back; the overridden onBackPressed already applies the left-to-right
                // transition, and this call applies the same one again.
                TrackComplaintsActivity.this.onBackPressed();
                TrackComplaintsActivity.this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        TextView receiptsTextView = findViewById(R.id.receiptsTextView);
        receiptsTextView.setVisibility(View.GONE);

        TextView nmcMessagesTextView = findViewById(R.id.nmcMessagesTextView);
        nmcMessagesTextView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TrackComplaintsActivity.this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_track_complaints);

        applyStatusBarColor();

        // The anonymous subclass forces isLayoutRtl to false, so the arrow is not mirrored in
        // right-to-left layouts.
        drawerArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };

        // One dialog is published in Variables, and a separate instance kept in progressDialog
        // serves the registration flow.
        Variables.ProgressDialog = new CircularProgressDialog(this);
        progressDialog = new CircularProgressDialog(this);

        setupToolbar();

        ownedComplaintsMenu = findViewById(R.id.menuOwnedComplaintsTextView);
        // Tab 0 starts selected to match the pager's initial page.
        ownedComplaintsMenu.setSelected(true);
        ownedComplaintsMenu.setTag(0);
        ownedComplaintsMenu.setOnClickListener(tabClickListener);

        complaintMapMenu = findViewById(R.id.menuComplaintMapTextView);
        complaintMapMenu.setSelected(false);
        complaintMapMenu.setTag(1);
        complaintMapMenu.setOnClickListener(tabClickListener);

        pagerAdapter = new ComplaintSectionsPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.fragmentPager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one tab is selected after each page change, so swiping and tapping the
                // tabs leave the same state.
                if (position == 0) {
                    ownedComplaintsMenu.setSelected(true);
                    complaintMapMenu.setSelected(false);
                } else if (position == 1) {
                    ownedComplaintsMenu.setSelected(false);
                    complaintMapMenu.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        FloatingActionButton registerComplaintFloatButton = findViewById(R.id.registerComplaintFloatButton);

        registerComplaintFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast relies on position 0 holding a ComplaintFragment, as the adapter's
                // constructor adds it first.
                ComplaintFragment fragment = (ComplaintFragment) pagerAdapter.getItem(0);
                if (fragment.needFeedback()) {
                    fragment.showFeedbackDialog();
                } else {
                    LoadTypicalComplaint();
                }
            }
        });
    }

    /**
     * Builds its fragments (own complaints, nearby complaints) once in the constructor and keeps them,
     * or the ones the fragment manager restored once the pager shows those.
     */
    public class ComplaintSectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * List index equals pager position: 0 is own complaints and 1 is nearby, so getCount
         * returns 2.
         */
        private List<Fragment> fragments = new ArrayList<>();

        public ComplaintSectionsPagerAdapter(FragmentManager fm) {

            super(fm);
            fragments.add(new ComplaintFragment());
            fragments.add(new AllNearByComplaintsFragment());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated the pager shows the fragments that the fragment
            // manager restored, so those take the place of the ones built in the constructor.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // tabs needs an entry for each fragment position; positions 0 and 1 map to its two
            // titles.
            return tabs[position];
        }
    }

    /**
     * Joins three formatted string resources, filled in turn with the details, the complaint
     * number and the package name, and sends the result as plain text under the share title.
     */
    public void shareComplaint(String details, String complaintNumber) {

        String htmlMessage = "";

        htmlMessage = htmlMessage + String.format(getString(R.string.share_complaint_body_part_1), details);
        htmlMessage = htmlMessage + String.format(getString(R.string.share_complaint_body_part_2), complaintNumber);
        htmlMessage = htmlMessage + String.format(getString(R.string.share_complaint_body_part_3), getPackageName());

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_title));
        i.putExtra(Intent.EXTRA_TEXT, htmlMessage);
        // Wrapping in a chooser shows the app picker on each share, even if the user has set a
        // default app for ACTION_SEND.
        startActivity(Intent.createChooser(i, getString(R.string.share_complaint)));
    }
}
