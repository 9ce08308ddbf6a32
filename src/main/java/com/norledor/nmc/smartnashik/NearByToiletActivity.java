/*
 * Shows public toilets near the user on a Google map, with a sliding panel of details for the
 * chosen one. The position arrives through the EasyWayLocation listener callbacks into
 * currentLatitude and currentLongitude. The map arrives separately through onMapReady. loadToilets
 * runs only once both are present, and whichever comes second triggers it. It posts to the web
 * service, rebuilds the toilets list and one marker per toilet, and records each marker's toilet
 * in allMarkersMap. Tapping a marker's info window looks the toilet up there and passes it to
 * showToiletInfo, which fills the panel's photos, address, rating and navigation button.
 */
package com.norledor.nmc.smartnashik;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.NearbyToilet;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.interfaces.Listener;
import com.norledor.nmc.location.EasyWayLocation;
import com.norledor.nmc.singletons.VolleySingleton;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearByToiletActivity extends AppCompatActivity implements OnMapReadyCallback, Listener {
    CircularProgressDialog progressDialog;
    DrawerArrowDrawable homeArrow;
    MapView mapView;
    GoogleMap googleMap;
    SlidingUpPanelLayout slidingPanel;
    /**
     * Null until the first location callback. onMapReady reads a null latitude as no position yet,
     * and loadToilets unboxes both values when it places the current-position marker.
     */
    Double currentLatitude;
    Double currentLongitude;
    EasyWayLocation location;
    LayoutInflater inflater;
    Window window;

    TextView captionTextView;
    TextView addressTextView;
    LinearLayout photosLayout;
    HorizontalScrollView photoScrollView;
    LinearLayout photoContainer;
    RatingBar ratingBar;
    ImageView navigateButton;

    /**
     * Links each toilet marker to its toilet so the info window adapter and the click listener can
     * find its data. It is cleared together with the map on each successful load, so lookups
     * return null for any marker not added by the latest load.
     */
    private Map<Marker, NearbyToilet> allMarkersMap = new HashMap<>();

    /**
     * Toilets from the latest successful response, kept in response order.
     */
    List<NearbyToilet> toilets = new ArrayList<>();

    /**
     * Reports whether the GPS provider is enabled. Network-only location is not considered, and
     * any exception from the location manager is logged and counted as disabled.
     */
    public boolean CheckLocationServices() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            AppLogging.Log(this, ex);
        }

        if (gps_enabled) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The request runs on Volley's queue, and the reply is handled in the callbacks below. The
     * progress dialog shown here is dismissed on every path: a blank body, a parsed body, a parse
     * failure or a network error.
     */
    void loadToilets() {
        // api call
        // Before onMapReady nothing is loaded; onMapReady loads at the position found so far.
        if (!Connectivity.isConnectingToInternet(this) || googleMap == null) {
            return;
        }
        progressDialog.show();
        String composedUrl = "http://services.example/toilet_survey_okt/webservices/getToiletList";
        StringRequest requestCall = new StringRequest(Request.Method.POST, composedUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A blank body means nothing to show: the dialog closes and the existing
                    // markers stay as they were.
                    if (ValidationHelper.isNullOrBlank(response)) {
                        progressDialog.dismiss();
                        return;
                    }
                    JSONObject rootObj = new JSONObject(response);
                    progressDialog.dismiss();

                    // Only a status whose sucess field equals "200", ignoring case, is applied; ""
                    // + 200 is the string "200". Any other status leaves the previous list and
                    // markers in place with no message.
                    JSONObject statusObj = rootObj.getJSONObject("status");
                    String sucess = statusObj.getString("sucess");
                    if (sucess.equalsIgnoreCase("" + 200)) {
                        // Each load replaces the toilets and markers of the one before.
                        toilets.clear();
                        googleMap.clear();
                        allMarkersMap.clear();
                        JSONArray dataArray = rootObj.getJSONArray("data");
                        // Every field is read as a string and then parsed. A missing key or a
                        // non-numeric id, division or coordinate throws, and the catch below
                        // aborts the whole load. At that point the list holds the toilets parsed
                        // so far, the map stays cleared and an error toast is shown.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);
                            NearbyToilet toilet = new NearbyToilet();
                            toilet.Id = Integer.parseInt(dataObj.getString("id"));
                            toilet.DivisionId = Integer.parseInt(dataObj.getString("division_id"));
                            toilet.CreatedDate = dataObj.getString("created_date");
                            toilet.Address = dataObj.getString("address");
                            toilet.Latitude = Double.parseDouble(dataObj.getString("latitude"));
                            toilet.Longitude = Double.parseDouble(dataObj.getString("longitude"));
                            toilet.GoodVote = dataObj.getString("good_vote");
                            toilet.OkVote = dataObj.getString("ok_vote");
                            toilet.BadVote = dataObj.getString("bad_vote");
                            // Images are optional, and without the key lstImages is not assigned
                            // here. showToiletInfo and showPhotos treat a null list as no photos.
                            if (dataObj.has("images")) {
                                JSONArray imageArray = dataObj.getJSONArray("images");
                                List<String> lstImages = new ArrayList<>();
                                for (int j = 0; j < imageArray.length(); j++) {
                                    String item = imageArray.getString(j);
                                    lstImages.add(item);
                                }
                                toilet.lstImages = lstImages;
                            }
                            toilets.add(toilet);
                        }

                        // An empty data array leaves the map cleared with no markers at all, not
                        // even the current-position one.
                        if (toilets != null && toilets.size() > 0) {
                            // Both callers reach this point only after currentLatitude has been
                            // assigned, so unboxing the coordinates here has a value to work with.
                            LatLng currentPosition = new LatLng(currentLatitude, currentLongitude);
                            // The current-position marker is not put in allMarkersMap. Its info
                            // window therefore keeps the default title content, and tapping it
                            // does nothing.
                            Marker currentMarker = googleMap.addMarker(new MarkerOptions().position(currentPosition).title(getResources().getString(R.string.view_current)).icon(BitmapDescriptorFactory.fromResource(R.drawable.add_marker)));
                            // Jumps the camera to the user first, then animates the zoom to level
                            // 17 on the same target. If the animation fails, the failure is only
                            // printed and the un-zoomed jump remains.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentPosition));
                            try {
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(currentPosition).zoom(17).build();
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Each marker is keyed to its toilet. The adapter and click listener
                            // set inside this loop apply to the whole map, so the last ones set
                            // serve every marker.
                            for (NearbyToilet item : toilets) {

                                LatLng position = new LatLng(item.Latitude, item.Longitude);
                                Marker marker = googleMap.addMarker(new MarkerOptions().position(position));
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_toilet_marker));
                                allMarkersMap.put(marker, item);

                                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                    @Override
                                    public View getInfoWindow(Marker marker) {
                                        return null;
                                    }

                                    @Override
                                    public View getInfoContents(Marker marker) {
                                        NearbyToilet thisToilet = allMarkersMap.get(marker);
                                        View view = null;
                                        // A null view here, as for the current-position marker,
                                        // makes the map fall back to its default content.
                                        if (thisToilet != null) {
                                            view = getLayoutInflater().inflate(R.layout.toilet_marker_info_window, null);
                                            TextView addressTextView = view.findViewById(R.id.addressTextView);
                                            // An empty address leaves the layout's own text in the
                                            // info window.
                                            if (!thisToilet.Address.isEmpty()) {
                                                addressTextView.setText(thisToilet.Address);
                                            }
                                        }
                                        return view;
                                    }
                                });

                                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                    @Override
                                    public void onInfoWindowClick(Marker marker) {
                                        NearbyToilet thisToilet = allMarkersMap.get(marker);
                                        if (thisToilet != null) {
                                            // Expands the panel first, then fills it with this
                                            // toilet's details.
                                            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                            showToiletInfo(thisToilet);
                                        }
                                    }
                                });
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(NearByToiletActivity.this, R.string.error_toilet_list, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog. No message is shown, and the previous
                // markers stay.
                progressDialog.dismiss();
            }
        });

        // increasing timeout

        requestCall.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The timeout set above is 60 * 1000 = 60000 ms per attempt, with Volley's default retry
        // count and backoff multiplier.
        VolleySingleton.getInstance(this).addToRequestQueue(requestCall);

    }

    /**
     * Fills the sliding panel for one toilet, and hides the caption and photo strip when there are
     * no image URLs. The address is written only when it is non-empty, so an empty one leaves the
     * previous toilet's address showing.
     */
    void showToiletInfo(final NearbyToilet toilet) {
        if (toilet.lstImages != null && toilet.lstImages.size() > 0) {
            captionTextView.setVisibility(View.VISIBLE);
            photosLayout.setVisibility(View.VISIBLE);
            showPhotos(toilet);
        } else {
            captionTextView.setVisibility(View.GONE);
            photosLayout.setVisibility(View.GONE);
        }
        if (!toilet.Address.isEmpty()) {
            addressTextView.setText(toilet.Address);
        }

        // Uses the ok_vote count as the rating; for example "3" becomes 3.0. A non-numeric value
        // throws NumberFormatException here.
        ratingBar.setRating(Float.parseFloat(toilet.OkVote));

        // The listener is replaced on every call, so navigation always targets the toilet shown
        // most recently.
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a maps query at the toilet's coordinates. For example, latitude 20.0 and
                // longitude 73.8 give q=loc:20.0,73.8 followed by the label. Whatever app handles
                // that link receives the intent.
                String geoUri = "http://maps.google.com/maps?q=loc:" + toilet.Latitude + "," + toilet.Longitude + " (City Office)";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the horizontal photo strip. Old thumbnails are removed first so photos from the
     * previous toilet never remain. Then one inflated item per URL is added in list order and
     * loaded through the shared image loader with the shared display options.
     */
    void showPhotos(NearbyToilet toilet) {
        photoContainer.removeAllViews();
        if (toilet.lstImages == null || toilet.lstImages.size() <= 0) {
            return;
        }
        for (int i = 0; i < toilet.lstImages.size(); i++) {
            RelativeLayout photoLayout = (RelativeLayout) inflater.inflate(R.layout.photo_item_layout, null);
            // Each item's tag holds its index in lstImages.
            photoLayout.setTag(i);

            ImageView photoImageView = photoLayout.findViewById(R.id.photoImageView);
            String thumbnailUrl = toilet.lstImages.get(i);
            Variables.imageLoader.displayImage(thumbnailUrl, photoImageView, Variables.options);

            photoContainer.addView(photoLayout);
        }
    }


    /**
     * From Lollipop on, colors the status and navigation bars. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * must be set and FLAG_TRANSLUCENT_STATUS cleared before setStatusBarColor takes effect. Older
     * versions keep the theme's bars.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarColor() {
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    /**
     * onCreate builds homeArrow before calling this. The arrow's tap goes through onBackPressed,
     * so an expanded panel collapses before the activity closes.
     */
    void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        homeArrow.setProgress(1.0f);
        setSupportActionBar(toolbar);

        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(homeArrow);
        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void locationCancelled() {
        // Shows the location helper's dialog with the app name and the location help caption.
        location.showLocationDialog(this, getString(R.string.app_name), getString(R.string.caption_help_location));
    }

    /**
     * Takes the current fix and triggers a load. If the map is not ready yet, loadToilets returns
     * at once, and onMapReady loads later with these coordinates.
     */
    @Override
    public void locationOn() {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        loadToilets();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // for location
        if (requestCode == EasyWayLocation.LOCATION_SETTING_REQUEST_CODE) {
            location.onActivityResult(resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel and consumes the press. The activity is left only
        // when the panel is not expanded, with the slide-out animation.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_toilet);

        // The dialog must exist before any loadToilets call, and homeArrow must exist before
        // setupToolbar, so these lines come first.
        progressDialog = new CircularProgressDialog(this);
        homeArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };

        applyStatusBarColor();
        setupToolbar();

        mapView = findViewById(R.id.mapView);
        try {
            // A failure in map creation or initialization is swallowed, and getMapAsync below is
            // still called.
            mapView.onCreate(savedInstanceState);
            MapsInitializer.initialize(this);
        } catch (Exception ex) {

        }
        mapView.getMapAsync(this);
        // This activity is the listener, so the helper's callbacks arrive at locationOn,
        // locationCancelled and onPositionChanged.
        location = new EasyWayLocation(this);
        location.setListener(this);
        slidingPanel = findViewById(R.id.sliding_layout);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });

        // Layout inflater;
        inflater = LayoutInflater.from(this);

        // The panel's detail views are looked up here, before any marker can exist to be tapped.
        captionTextView = findViewById(R.id.captionImageTextView);
        photosLayout = findViewById(R.id.photosLayout);
        photoScrollView = findViewById(R.id.horizontalScrollView);
        photoContainer = findViewById(R.id.container);
        addressTextView = findViewById(R.id.addressTextView);
        ratingBar = findViewById(R.id.ratingBar);
        navigateButton = findViewById(R.id.navigateImageView);

        // Tapping the faded area outside the panel collapses it.
        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Forwards destruction to the MapView before the activity is torn down.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Stores the map so loadToilets can go ahead, and turns on zoom controls and gestures. The
     * built-in my-location layer stays off; loadToilets draws the user's position as its own
     * marker instead.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
        // On M and above, setMyLocationEnabled needs a granted location permission at runtime, so
        // it is called only after the check.
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.googleMap.setMyLocationEnabled(false);
            }
        } else {
            this.googleMap.setMyLocationEnabled(false);
        }
        if (currentLatitude != null) {
            loadToilets();
        }
    }

    @Override
    public void onPause() {
        // Stops location updates while the activity is hidden; onResume starts them again.
        location.endUpdates();
        super.onPause();
    }

    /**
     * Updates the stored position only. Markers are not reloaded, and the next load uses the
     * newest coordinates.
     */
    @Override
    public void onPositionChanged() {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // start tracking position
        if (CheckLocationServices()) {
            location.beginUpdates();
            location.LocationOn();
        } else {
            location.LocationCancelled();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
