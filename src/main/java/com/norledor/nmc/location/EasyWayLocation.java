package com.norledor.nmc.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.dialogs.SetLocationAlertDialog;
import com.norledor.nmc.interfaces.Listener;
import com.norledor.nmc.smartnashik.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * A class for receiving the current location from the Android location providers.
 * The position can optionally be blurred by a radius, and a {@link Listener} is notified
 * about position changes and about whether location services are on.
 */

public class EasyWayLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * Each axis offset is divided by this so the combined shift stays within the radius: two
     * offsets of r/√2 give a diagonal of r.
     */
    private static final double SQUARE_ROOT_TWO = Math.sqrt(2);
    /**
     * Kilometers per degree of latitude, treated as constant everywhere.
     */
    private static final float LATITUDE_TO_KILOMETER = 111.133f;
    /**
     * Kilometers per degree of longitude at the equator; longitudeToKilometer scales it by
     * cos(latitude).
     */
    private static final float LONGITUDE_TO_KILOMETER_AT_ZERO_LATITUDE = 111.32f;
    private static final float KILOMETER_TO_METER = 1000f;
    private static final Random mRandom = new Random();
    /**
     * 10 * 60 * 1000 = 600000 ms, the default update interval of ten minutes.
     */
    private static final long INTERVAL_DEFAULT = 10 * 60 * 1000;
    private static final String PROVIDER_COARSE = LocationManager.NETWORK_PROVIDER;
    private static final String PROVIDER_FINE = LocationManager.GPS_PROVIDER;
    private static final String PROVIDER_FINE_PASSIVE = LocationManager.PASSIVE_PROVIDER;
    /**
     * Static, so every instance shares the most recent fix, and it survives endUpdates.
     */
    private static Location mCachedPosition;
    public Listener getmListener;
    SetLocationAlertDialog locationDialog;
    GoogleApiClient apiClient;
    private final LocationManager mLocationManager;
    private final boolean mRequireFine;
    private final boolean mPassive;
    private final long mInterval;
    private final boolean mRequireNewLocation;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    private LocationListener mLocationListener;
    private int mBlurRadius;
    private Location mPosition;
    private Listener mListener;
    private Context context;
    private Boolean locationReturn = true;
    public static final int LOCATION_SETTING_REQUEST_CODE = 5;

    /*
     * Override onlick of OK button
     */
    View.OnClickListener settingsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            locationDialog.dismiss();
            StartLocationSettings();
        }
    };

    /**
     * Coarse, non-passive, ten-minute interval, and a cached fix may be used.
     */
    public EasyWayLocation(Context context) {
        this(context, false);
    }

    public EasyWayLocation(Context context, boolean requireFine) {
        this(context, requireFine, false);
    }

    public EasyWayLocation(Context context, boolean requireFine, boolean passive) {
        this(context, requireFine, passive, INTERVAL_DEFAULT);
    }

    public EasyWayLocation(Context context, boolean requireFine, boolean passive, long interval) {
        this(context, requireFine, passive, interval, false);
    }

    public EasyWayLocation(Context context, boolean requireFine, boolean passive, long interval, boolean requireNew) {
        // The application context is used so the manager does not hold on to the caller.
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        mRequireFine = requireFine;
        this.context = context;
        mPassive = passive;
        mInterval = interval;
        mRequireNewLocation = requireNew;

        //Build Google Api Client
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connecting calls onConnected later, which uses mListener without a null check, so
        // setListener must run before the connection completes.
        apiClient.connect();

        // Unless a fresh fix is required, the shared cache or the provider's last known location
        // is used right away.
        if (!mRequireNewLocation) {
            mPosition = getCachedPosition();
            cachePosition();
        }
    }

    /**
     * Start Settings
     */

    private void StartLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Blurs the given location for privacy reasons
     *
     * @param location The position
     * @return The diffused position
     */
    private Location blurWithRadius(Location location) {
        // A radius of zero or less returns the same Location instance without copying.
        if (mBlurRadius <= 0) return location;

        // A copy is changed so that mPosition itself is never blurred.
        Location result = new Location(location);
        // Latitude and longitude get separate random offsets; longitude degrees are scaled by the
        // current latitude.
        result.setLongitude(location.getLongitude() + meterToLongitude(calculateRandomOffset(mBlurRadius) / SQUARE_ROOT_TWO, location.getLatitude()));
        result.setLatitude(location.getLatitude() + meterToLatitude(calculateRandomOffset(mBlurRadius) / SQUARE_ROOT_TWO));

        return result;
    }

    /**
     * Attempts to store the last known position
     */
    private void cachePosition() {
        // A null position never overwrites an earlier cached one.
        if (mPosition != null) mCachedPosition = mPosition;
    }

    /**
     * That's the distance in meters between two points using Latitude and Longitude
     */
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[3];
        // Element 0 of the array is the distance in meters; the other slots take bearings.
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }

    /**
     * Same as {@link EasyWayLocation#calculateDistance(double, double, double, double)} but using a {@link Point}
     */
    public static double calculateDistance(Point position0, Point position1) {
        return calculateDistance(position0.latitude, position0.longitude, position1.latitude, position1.longitude);
    }

    /**
     * A random value for {@link EasyWayLocation#blurWithRadius(Location)}
     */
    private static int calculateRandomOffset(int radius) {
        // A random offset in meters, about plus or minus the radius.
        return mRandom.nextInt((radius + 1) * 2) - radius;
    }

    /**
     * Creates a listener that stores and caches new positions and notifies the listener
     */
    private LocationListener createLocationListener() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location newPosition) {
                // The raw fix is stored; blurring happens only when it is read.
                mPosition = newPosition;
                cachePosition();
                if (mListener != null) mListener.onPositionChanged();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
    }

    public static String getAddress(Context context, Double lattitude, Double longitude, boolean countryOnly, boolean detailed) {
        // "" when the geocoder returns no address, the address lacks the part asked for, or the
        // geocoder throws IOException.
        String completeAddress = "";

        // Precondition: the context must be an Activity, otherwise the cast throws.
        Geocoder geocoder = new Geocoder(((Activity) context).getBaseContext(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lattitude, longitude, 1);
            if (addresses.size() > 0) {
                if (countryOnly) {
                    completeAddress = addresses.get(0).getCountryName();
                } else {
                    if (detailed) {
                        // Missing parts turn into the text "null" when concatenated; the
                        // replaceAll below removes them.
                        completeAddress = addresses.get(0).getFeatureName() + "," + addresses.get(0).getSubLocality() + "," + addresses.get(0).getSubAdminArea() + "," + addresses.get(0).getPostalCode() + "," + addresses.get(0).getCountryName();
                    } else {
                        completeAddress = addresses.get(0).getLocality();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // For example "A,null,B,null,C" becomes "A,B,C"; a leading "null" without a comma is kept.
        completeAddress = completeAddress == null ? "" : completeAddress.replaceAll(",null", "");
        return completeAddress;
    }

    /**
     * Returns the position shared by all instances, or else the last known location of the provider
     */
    @SuppressLint("MissingPermission")
    private Location getCachedPosition() {
        // The shared cache wins even over a newer last known location of the provider.
        if (mCachedPosition != null) return mCachedPosition;

        // Any failure, such as a missing permission, gives null instead of an exception.
        try {
            return mLocationManager.getLastKnownLocation(getProviderName());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Supported providers with respect to settings
     *
     * @return the provider chosen for the fine or coarse setting of this instance
     */
    private String getProviderName() {
        return getProviderName(mRequireFine);
    }

    /**
     * A massive switch handling the getProviderName
     */
    private String getProviderName(boolean fineLocation) {
        // Fine maps to the passive provider when mPassive is set, otherwise to GPS.
        if (fineLocation)
            return mPassive ? PROVIDER_FINE_PASSIVE : PROVIDER_FINE;

        // With coarse and passive together this throws whenever the network provider is enabled.
        if (hasLocationEnabled(PROVIDER_COARSE))
            if (!mPassive) return PROVIDER_COARSE;
            else throw new RuntimeException("There is no passive provider for the coarse location");
        else if (hasLocationEnabled(PROVIDER_FINE) || hasLocationEnabled(PROVIDER_FINE_PASSIVE))
            return getProviderName(true);
        else
            return PROVIDER_COARSE;
    }

    /**
     * It's always good to check if the user haven't turned of the local info
     *
     * @return true when the given provider is enabled, otherwise false
     */
    private boolean hasLocationEnabled(String providerName) {
        try {
            return mLocationManager.isProviderEnabled(providerName);
        } catch (Exception e) {
            // fail less
            return false;
        }
    }

    /**
     * That's not the proper wrapper for latitude and longitude. That's just some math
     */
    public static double kilometerToLatitude(double kilometer) {
        // For example 111.133 km gives 1 degree of latitude.
        return kilometer / latitudeToKilometer(1);
    }

    /**
     * That's not the proper wrapper for latitude and longitude. That's just some math
     */
    public static double kilometerToLongitude(double kilometer, double latitude) {
        // At 60° latitude cos is 0.5, so 55.66 km gives 1 degree of longitude.
        return kilometer / longitudeToKilometer(1, latitude);
    }

    /**
     * That's not the proper wrapper for latitude and longitude. That's just some math
     */
    public static double latitudeToKilometer(double latitude) {
        return latitude * LATITUDE_TO_KILOMETER;
    }

    /**
     * That's not the proper wrapper for latitude and longitude. That's just some math
     */
    public static double latitudeToMeter(double latitude) {
        return latitudeToKilometer(latitude) * KILOMETER_TO_METER;
    }

    /**
     * That's not the proper wrapper for latitude and longitude. That's just some math
     */
    public static double longitudeToKilometer(double longitude, double latitude) {
        // Shrinks with cos(latitude) and reaches 0 at the poles, where the inverse conversions
        // divide by zero.
        return longitude * LONGITUDE_TO_KILOMETER_AT_ZERO_LATITUDE * Math.cos(Math.toRadians(latitude));
    }

    /**
     * That's not the proper wrapper for latitude and longitude. That's just some math
     */
    public static double longitudeToMeter(double longitude, double latitude) {
        return longitudeToKilometer(longitude, latitude) * KILOMETER_TO_METER;
    }

    /**
     * That's not the proper wrapper for latitude and longitude. That's just some math
     */
    public static double meterToLatitude(double meter) {
        return meter / latitudeToMeter(1d);
    }

    /**
     * That's not the proper wrapper for latitude and longitude. That's just some math
     */
    public static double meterToLongitude(double meter, double latitude) {
        // For example 1000 m at 60° latitude gives 1000 / 55660 ≈ 0.018 degrees.
        return meter / longitudeToMeter(1d, latitude);
    }

    /**
     * Opens the system location settings
     */
    public static void openSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Only the GPS provider is checked; a query that throws counts as disabled.
     */
    public boolean CheckLocationServices() {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean isEnabled = false;

        try {
            isEnabled = manager.isProviderEnabled(PROVIDER_FINE);
        } catch (Exception ex) {
            AppLogging.Log(ex);
        }

        if (!isEnabled) {
            return false;
        } else {
            return true;
        }

    }

    public void LocationCancelled() {
        // Precondition: setListener has been called, since mListener is used without a null check.
        mListener.locationCancelled();
    }

    public void LocationOn() {
        mListener.locationOn();
    }

    /**
     * Starts listening for location updates, replacing a running listener
     */
    @SuppressLint("MissingPermission")
    public void beginUpdates() {
        // Ends any running listener so that only one is ever registered with the manager.
        if (mLocationListener != null) endUpdates();

        if (!mRequireNewLocation) mPosition = getCachedPosition();
        mLocationListener = createLocationListener();

        // Updates arrive at most once per mInterval and only after moving at least 25 meters.
        mLocationManager.requestLocationUpdates(getProviderName(), mInterval, 25f /* meter */, mLocationListener);
    }

    public Boolean checkLocation() {
        return locationReturn;
    }

    /**
     * Stops listening for location updates
     */
    @SuppressLint("MissingPermission")
    public void endUpdates() {
        // Safe to call repeatedly; it does nothing once the listener is cleared.
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationListener = null;
        }
    }

    /**
     * looks up the last known altitude
     *
     * @return the altitude of the current position, or 0 if there is none
     */
    public double getAltitude() {
        // Altitude and speed are never blurred.
        return mPosition == null ? 0 : mPosition.getAltitude();
    }

    /**
     * looks up the last known latitude
     *
     * @return the blurred latitude of the current position, or 0 if there is none
     */
    public double getLatitude() {
        // Each call draws a new random offset, so with a blur radius two calls give different
        // values, and latitude and longitude from separate calls do not belong to the same blurred
        // point.
        return mPosition == null ? 0 : blurWithRadius(mPosition).getLatitude();
    }

    /**
     * looks up the last known longitude
     *
     * @return the blurred longitude of the current position, or 0 if there is none
     */
    public double getLongitude() {
        return mPosition == null ? 0 : blurWithRadius(mPosition).getLongitude();
    }

    /**
     * Passes the points. That's it!
     */
    public Point getPosition() {
        // One blurred copy supplies both coordinates, so the point stays consistent.
        if (mPosition == null) return null;
        Location location = blurWithRadius(mPosition);
        return new Point(location.getLatitude(), location.getLongitude());
    }

    /**
     * looks up the last known speed
     *
     * @return the speed of the current position, or 0 if there is none
     */
    public float getSpeed() {
        return mPosition == null ? 0 : mPosition.getSpeed();
    }

    /**
     * Checks whether the provider chosen by {@link EasyWayLocation#getProviderName()} is enabled
     *
     * @return true if that provider is enabled, otherwise false
     */
    public boolean hasLocationEnabled() {
        // The provider lookup can throw for a coarse passive instance when the network provider is
        // enabled.
        return hasLocationEnabled(getProviderName());
    }

    /**
     * Checks for GPS or Network provider if location is enabled.
     *
     * @return true in case the location ist enabled, otherwise false
     */
    public boolean locationEnabled() {
        try {
            // If a query throws, the field keeps its previous value.
            gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gpsEnabled || networkEnabled;

    }

    public void onActivityResult(int resultCode) {

        // Result codes other than OK and CANCELED are ignored.
        if (resultCode == Activity.RESULT_OK) {
            mListener.locationOn();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mListener.locationCancelled();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reports only whether GPS is on, so a network-only setup counts as cancelled.
        if (CheckLocationServices()) {
            mListener.locationOn();
        } else {
            mListener.locationCancelled();
        }


    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Sets the blur radius of the returned position. 0 deactivates the feature.
     *
     * @param meter the blur radius in meters
     */
    public void setBlurRadius(int meter) {
        mBlurRadius = meter;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void showAlertDialog(String title, String message, Drawable icon) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        if (icon != null)
            alertDialog.setIcon(icon);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.caption_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /*
     * Show location dialog to set location, unless it is already showing
     */

    public void showLocationDialog(Context context, String title, String message) {

        // A new dialog is built only when none is showing, so repeated calls never stack dialogs.
        if (locationDialog == null || (locationDialog != null && !locationDialog.isShowing())) {
            locationDialog = new SetLocationAlertDialog(context);
            locationDialog.setTitle(title);
            locationDialog.setMessage(message);
            locationDialog.setPositiveButton(context.getResources().getString(R.string.caption_ok), settingsClickListener);
            // Not cancelable, so only the OK button closes it, and that also opens the location
            // settings.
            locationDialog.setCancelable(false);
            locationDialog.setCanceledOnTouchOutside(false);
            locationDialog.show();
        }


    }

    /**
     * A parcelable std class handling the GNSS position.
     */
    public static class Point implements Parcelable {

        public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
            public Point createFromParcel(Parcel in) {
                return new Point(in);
            }

            public Point[] newArray(int size) {
                return new Point[size];
            }
        };

        public final double latitude;
        public final double longitude;

        public Point(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: latitude, then
         * longitude.
         */
        private Point(Parcel in) {
            this.latitude = in.readDouble();
            this.longitude = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "(" + latitude + ", " + longitude + ")";
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeDouble(latitude);
            out.writeDouble(longitude);
        }
    }

}
