/*
 * Builds a home screen from three sources: a banner carousel fetched by a Volley POST, a
 * category-filtered grid of menu entries parsed from a bundled XML asset, and a set of cards and
 * rows whose clicks open web pages or ask the hosting activity to switch screens. onCreateView
 * inflates the layout once and caches it in rootView; later calls detach and return the same view.
 * On first creation it starts the banner request, fills the category spinner, parses the menu
 * items and builds the grid from a copy of them. The banner response callback turns JSON into
 * Banner objects and hands them to showBanners. showBanners wires the pager, one indicator image
 * per banner, and a self-reposting auto-advance on the shared handler, which onDestroy clears.
 */
package com.norledor.nmc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norledor.nmc.adapter.BannerInfiniteAdapter;
import com.norledor.nmc.adapter.MenuRecycleViewAdapter;
import com.norledor.nmc.bl.NotificationManager;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.MenuXMLParser;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.Banner;
import com.norledor.nmc.entities.MenuItem;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.singletons.VolleySingleton;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HomeFragment extends Fragment  implements View.OnClickListener, Animation.AnimationListener{
    NotificationManager notificationManager = new NotificationManager();
    View rootView;

    CardView complaintCardView;
    CardView propertyTaxCardView;
    CardView waterTaxCardView;
    RecyclerView menuRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    MenuRecycleViewAdapter menuAdapter;

    BannerInfiniteAdapter bannerAdapter;

    ViewPager viewPager;
    NestedScrollView nestedScrollView;
    RelativeLayout bannerLayout;

    Spinner categorySpinner;
    String [] menuCategories;

    private LinearLayout PageIndicatorContainer;
    private ArrayList<ImageView> carouselPageIndicators;

    CircularProgressDialog progressDialog;

    /**
     * Bound to the looper of the thread that constructs the fragment; showBanners queues its
     * repeating banner advance here, and onDestroy removes everything queued on it.
     */
    Handler handler = new Handler();

    List<MenuItem> menuItems;

    /**
     * Overwritten with the selected pager position each time onPageSelected runs.
     */
    private int mCurrentPosition = 1; // set starting position to 1
    /**
     * Previous selected pager position, starting at 0; onPageSelected compares against it to tell
     * a forward move from a backward one.
     */
    private int lastPositon;
    private int lastPageIndex = 0;

    /*
    * Moves the banner ViewPager to the next page every 5 seconds
    * */
    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
            // Reposting from inside run keeps the cycle going until the handler's queue is
            // cleared.
            handler.postDelayed(this, 5000);
        }
    };

    /*
    * Function: Listener to detect category selected by user to filter data and bind to grid view adapter
    *
    * */
    AdapterView.OnItemSelectedListener categorySelectedListener = new AdapterView.OnItemSelectedListener() {

        // Spinner positions double as category ids. Position 0 shows every item; any other
        // position keeps only items whose CategoryId equals it. For example, position 2 keeps the
        // items with CategoryId 2, so the order of menu_categories must match the ids used in the
        // XML asset.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Every selection starts from a fresh copy of the master list, so filtering never
            // shrinks menuItems itself.
            List<MenuItem> menuCopy = copyMenuItems();
            if (position != 0) {
                List<MenuItem> filteredList = new ArrayList<>();
                for (MenuItem menu : menuCopy)
                    if (menu.CategoryId == position)
                        filteredList.add(menu);

                /*
                * Prevent adaptor to clear content if list has nothing
                * */
                if(filteredList.size() > 0)
                    menuAdapter.addNewItems(filteredList);
            }
            else
                menuAdapter.addNewItems(menuCopy);
        }

        // Leaves the grid as it is.
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner auto-scroll posted in showBanners reposts itself; it ends with the fragment.
        handler.removeCallbacksAndMessages(null);
    }

    public void ShowFAQProgress(){
    }

    public void HideFAQProgress() {
     }

    public void HideFAQProgressAfterFAQDownload() {
    }

    public void UpdateMediaNotificationCount(){
    }


    /**
     * Shallow copy: the new list can be added to or removed from without touching menuItems, but
     * both lists share the same MenuItem objects. With three items, it returns a new list holding
     * those three references. menuItems must be non-null here.
     */
    List<MenuItem> copyMenuItems()
    {
        List<MenuItem> copyList = new ArrayList<>(menuItems.size());

        for(MenuItem menuItem:menuItems)
            copyList.add(menuItem);

        return copyList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the cached view when the fragment's view is created again, so the banner request,
        // menu parsing and listener setup run only on the first pass.
        View v = rootView;

        // Inflate the layout for this fragment
        if (v == null) {
            // attachToRoot is false because the returned view is attached by the fragment
            // machinery, not here.
            v = inflater.inflate(R.layout.fragment_home, container, false);
            rootView = v;

            progressDialog = new CircularProgressDialog(getActivity());
            
            nestedScrollView = rootView.findViewById(R.id.scrollView);
            bannerLayout = rootView.findViewById(R.id.bannerLayout);
            // Must come after progressDialog, nestedScrollView and bannerLayout are assigned,
            // because getBannerImages shows the dialog and its response callback touches those
            // fields.
            getBannerImages();

            // The index of each entry in this array is the category id the selection listener
            // filters on.
            menuCategories = getResources().getStringArray(R.array.menu_categories);
            categorySpinner = rootView.findViewById(R.id.menuCategorySpinner);
            ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, menuCategories);
            categorySpinner.setAdapter(categoryAdapter);
            categorySpinner.setOnItemSelectedListener(categorySelectedListener);

            // The grid adapter and the spinner listener both copy this list, so it has to be
            // loaded before either uses it.
            menuItems = loadMenuItems();

            menuRecyclerView = rootView.findViewById(R.id.mainMenuRecyclerView);
            // Item changes do not resize the RecyclerView, and with nested scrolling off the grid
            // moves with the outer NestedScrollView instead of scrolling on its own.
            menuRecyclerView.setHasFixedSize(true);
            menuRecyclerView.setNestedScrollingEnabled(false);

            // Three columns.
            layoutManager = new GridLayoutManager(getActivity(), 3);
            menuRecyclerView.setLayoutManager(layoutManager);

            // The adapter gets a copy, keeping menuItems as the untouched source for later
            // filtering.
            menuAdapter = new MenuRecycleViewAdapter(getActivity(), copyMenuItems());
            menuRecyclerView.setAdapter(menuAdapter);

            // Every card and row below routes its click to this fragment's onClick, which
            // dispatches on the view id.
            complaintCardView = rootView.findViewById(R.id.complaint_card_view);
            complaintCardView.setOnClickListener(this);

            propertyTaxCardView = rootView.findViewById(R.id.propertytax_card_view);
            propertyTaxCardView.setOnClickListener(this);

            waterTaxCardView = rootView.findViewById(R.id.watertax_card_view);
            waterTaxCardView.setOnClickListener(this);

            LinearLayout covid19DashboardLayout  = rootView.findViewById(R.id.covid19DashboardParentLayout);
            covid19DashboardLayout.setOnClickListener(this);

            LinearLayout covid19ParentLayout  = rootView.findViewById(R.id.covid19ParentLayout);
            covid19ParentLayout.setOnClickListener(this);

            LinearLayout nmcBedParentLayout = rootView.findViewById(R.id.nmcBedParentLayout);
            nmcBedParentLayout.setOnClickListener(this);

            LinearLayout nmcWebsiteParentLayout = rootView.findViewById(R.id.nmcWebsiteParentLayout);
            nmcWebsiteParentLayout.setOnClickListener(this);

            LinearLayout cremationParentLayout = rootView.findViewById(R.id.cremationParentLayout);
            cremationParentLayout.setOnClickListener(this);

            LinearLayout seniorCitizenParentLayout = rootView.findViewById(R.id.seniorCitizenParentLayout);
            seniorCitizenParentLayout.setOnClickListener(this);

            LinearLayout facebookParentLayout = rootView.findViewById(R.id.facebookParentLayout);
            facebookParentLayout.setOnClickListener(this);

            LinearLayout twitterParentLayout = rootView.findViewById(R.id.twitterParentLayout);
            twitterParentLayout.setOnClickListener(this);

            LinearLayout instagramParentLayout = rootView.findViewById(R.id.instagramParentLayout);
            instagramParentLayout.setOnClickListener(this);

            LinearLayout youTubeParentLayout = rootView.findViewById(R.id.youtubeParentLayout);
            youTubeParentLayout.setOnClickListener(this);

        }
        else {
            // The cached view may still belong to the container from the previous pass. An Android
            // view with a parent cannot be added to another, so it is detached first, from its
            // recorded parent if any, otherwise from the incoming container.
            ViewGroup parent = (ViewGroup) v.getParent();

            if(parent != null)
                parent.removeView(rootView);
            else if(container != null)
                container.removeView(rootView);
        }

        return v;
    }

    /**
     * Requires rootView to be inflated. Called from the banner response only when the list is
     * non-empty, so the indicator list exists before onPageSelected reads it.
     */
    void showBanners(List<Banner> bannerList)
    {
        PageIndicatorContainer = rootView.findViewById(R.id.pageIndicatorContainer);
        viewPager = rootView.findViewById(R.id.viewPager);

        bannerAdapter = new BannerInfiniteAdapter(getActivity(), bannerList);

        viewPager.setAdapter(bannerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // Pager positions can run past the banner count, so the position is folded with
                // modulo. With 3 banners, position 4 lights indicator 1.
                int indicatorId = position % carouselPageIndicators.size();
                int lastIndicatorId = carouselPageIndicators.size() - 1;
                carouselPageIndicators.get(indicatorId).setSelected(true);

                // On a forward move the previous indicator is cleared, wrapping from 0 back to the
                // last; on a backward move the next one is cleared, wrapping from the last to 0.
                // With 3 banners, going from 2 to 3 gives indicatorId 0 and clears indicator 2.
                // Going from 3 back to 2 gives indicatorId 2 and clears indicator 0. Only the
                // neighbouring indicator is touched.
                if (lastPositon < position)
                    if (indicatorId == 0)
                        carouselPageIndicators.get(lastIndicatorId).setSelected(false);
                    else
                        carouselPageIndicators.get(indicatorId - 1).setSelected(false);
                else if (indicatorId == lastIndicatorId)
                    carouselPageIndicators.get(0).setSelected(false);
                else
                    carouselPageIndicators.get(indicatorId + 1).setSelected(false);

                // Stored so the next selection can work out its direction.
                lastPositon = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Builds one indicator per banner from a selector drawable, so lighting an indicator is
        // done by toggling its selected state.
        if (bannerList != null && bannerList.size() > 0) {
            carouselPageIndicators = new ArrayList<>();
            for (int i = 0; i < bannerList.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.drawable.selector_carousel_page_indicator);
                // 5 pixels of right padding spaces the dots apart.
                imageView.setPadding(0, 0, 5, 0);
                PageIndicatorContainer.addView(imageView);
                carouselPageIndicators.add(imageView);
            }
            viewPager.setCurrentItem(0);
            // Indicator 0 is lit directly instead of relying on the page-change listener.
            carouselPageIndicators.get(0).setSelected(true);

            lastPageIndex = bannerList.size() - 1;

            /*
            * Auto scrolling: advance the banner every 5 seconds
            * */
            try {
                if(handler == null)
                    handler = new Handler();

                // First advance comes after 5 seconds; each run then smooth-scrolls one page on
                // and queues itself again. Each showBanners call starts its own chain, and
                // onDestroy's removeCallbacksAndMessages(null) stops all of them.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        handler.postDelayed(this, 5000);
                    }
                }, 5000);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parses the asset xml_menus.xml with SAX, using MenuXMLParser as the content handler, and
     * returns whatever list that handler collected. Any exception during setup, opening or parsing
     * is swallowed and leaves the result null, which copyMenuItems cannot accept. Needs an
     * attached activity for its assets.
     */
    List<MenuItem> loadMenuItems()
    {
        List<MenuItem> menuItemsList = null;

        try
        {
            // Get the XMLReader of the SAXParser we created
            javax.xml.parsers.SAXParserFactory spf = SAXParserFactory.newInstance();
            javax.xml.parsers.SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            MenuXMLParser menuXMLParser = new MenuXMLParser();
            xr.setContentHandler(menuXMLParser);

            AssetManager assetManager = getActivity().getAssets();
            if (assetManager != null)
            {
                // Create a new input source with the stream
                InputStream inputStream = assetManager.open("xml_menus.xml");
                InputSource inputSource = new InputSource(inputStream);
                xr.parse(inputSource);
            }

            // Still reached when assetManager is null; the result then depends only on what
            // MenuXMLParser holds without a parse.
            menuItemsList = menuXMLParser.getMenuList();
        }
        catch(Exception ex)
        {

        }

        return menuItemsList;
    }

    /**
     * Needs progressDialog, rootView, nestedScrollView and bannerLayout already set. When offline
     * it only shows a toast and returns: the dialog is never shown and the banner area keeps its
     * layout visibility.
     */
    public void getBannerImages()
    {
        if(!Connectivity.isConnectingToInternet(getActivity()))
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            return;
        }
        
        // Dismissed in both the success and error listeners, so every queued request closes it.
        progressDialog.show();

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://city-services.example/").
                append("webservices");

        String url = urlBuilder.toString();

        // Volley delivers these callbacks on the main thread, which is why the listener can touch
        // views directly.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // A blank body changes nothing except dismissing the dialog.
                    if (!ValidationHelper.isNullOrBlank(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        // Expects a body like
                        // {"status":{"code":"200"},"data":[{"id":..,"title":..,"link":..,"image":..,"show_on_slider":..}]}.
                        // A missing key throws JSONException, which the catch below swallows,
                        // leaving the banner area unchanged.
                        JSONObject statusObject = jsonObject.getJSONObject("status");
                        String statusCode = statusObject.getString("code");

                        if (statusCode.equalsIgnoreCase("200")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            List<Banner> bannerList = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Banner banner = new Banner();
                                banner.Id = object.getInt("id");
                                banner.Title = object.getString("title");
                                banner.Link = object.getString("link");
                                banner.Image = object.getString("image");
                                banner.ShowOnSlider = object.getInt("show_on_slider");

                                bannerList.add(banner);
                            }

                            // Animates the visibility change that follows. TransitionManager needs
                            // API 19, hence the version check; older devices switch without
                            // animation.
                            ViewGroup sceneRoot = rootView.findViewById(R.id.transitionsContainer);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                TransitionManager.beginDelayedTransition(sceneRoot);

                            // Scrolls back to the top so the banner area is in view after it
                            // appears or disappears.
                            nestedScrollView.scrollTo(0,0);
                            if(bannerList.size() > 0) {
                                bannerLayout.setVisibility(View.VISIBLE);
                                showBanners(bannerList);
                            } else {
                                bannerLayout.setVisibility(View.GONE);
                            }

                        } else {
                            // A status other than "200" hides the banner area.
                            bannerLayout.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Placed after the catch so the dialog closes even when parsing fails.
                progressDialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is dismissed; the banner area keeps its
                // layout visibility.
                progressDialog.dismiss();
            }
        })
        {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("mobile_number", Variables.AppUserData.ContactNumber);
                params.put("method", "get_slider_schemes");

                return params;
            }
        };

        // 60-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new
                DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the app-wide request queue obtained through the singleton.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();

        if(activity instanceof WelcomeViewActivity) {
            WelcomeViewActivity welcomeViewActivity = (WelcomeViewActivity)activity;
            int fragmentIndex = 0;

            // Fragment indexes understood by WelcomeViewActivity.displayView
            Intent intent;
            switch (v.getId()){
                case R.id.propertytax_card_view:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://land-levy.example/"));
                    startActivity(intent);
                    break;

                case R.id.watertax_card_view:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://supply-levy.example/"));
                    startActivity(intent);
                    break;

                case R.id.complaint_card_view:
                    welcomeViewActivity.navigateToComplaintSection();
                    break;

                case R.id.covid19ParentLayout:
                    fragmentIndex = 47;
                    welcomeViewActivity.displayView(fragmentIndex, true);
                    break;

                case R.id.nmcBedParentLayout:
                    fragmentIndex = 48;
                    welcomeViewActivity.displayView(fragmentIndex, true);
                    break;

                case R.id.nmcWebsiteParentLayout:
                    fragmentIndex = 49;
                    welcomeViewActivity.displayView(fragmentIndex, true);
                    break;

                case R.id.cremationParentLayout:
                    fragmentIndex = 50;
                    welcomeViewActivity.displayView(fragmentIndex, true);
                    break;

                case R.id.seniorCitizenParentLayout:
                    fragmentIndex = 51;
                    welcomeViewActivity.displayView(fragmentIndex, true);
                    break;

                case R.id.covid19DashboardParentLayout:
                    fragmentIndex = 46;
                    welcomeViewActivity.displayView(fragmentIndex, true);
                    break;
                case R.id.facebookParentLayout:
                    fragmentIndex = 13;
                    welcomeViewActivity.displayView(fragmentIndex, true);
                    break;
                case R.id.twitterParentLayout:
                    fragmentIndex = 14;
                    welcomeViewActivity.displayView(fragmentIndex, true);
                    break;
                case R.id.instagramParentLayout:
                    fragmentIndex = 45;
                    welcomeViewActivity.displayView(fragmentIndex, true);
                    break;
                case R.id.youtubeParentLayout:
                    fragmentIndex = 15;
                    welcomeViewActivity.displayView(fragmentIndex, true);
                    break;
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume resets the shared Variables.SelectedFragmentIndex to 0 and asks the
        // activity to update its home icon.
        Variables.SelectedFragmentIndex = 0;

        Activity activity = getActivity();
        if(activity instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) activity).setHomeIcon();
        }

        UpdateMediaNotificationCount();
        HideFAQProgressAfterFAQDownload();
    }

    /**
     * The animation callbacks are empty, so no animation event changes this fragment.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
