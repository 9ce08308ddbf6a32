/*
 * Streams high-accuracy fused location updates from a GoogleApiClient to an optional
 * onGPSLocationChangeListener, keeping the latest fix in lastLocation. onInit must run first,
 * because it builds apiClient and locationRequest, and every lifecycle method dereferences
 * apiClient. After that, the host activity calls the lifecycle methods with its own: onStart
 * connects, onConnected seeds the fix and starts updates, onPause and onResume stop and restart
 * them while connected, and onStop disconnects.
 */
package com.norledor.nmc.location;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Class is used to find location.
 * On receiving location, a listener is notified back to the calling activity.
 */

public class LocationFinder implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    Activity activity;

    public static final long   UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Half of 10000 ms, so updates may arrive as often as every 5000 ms.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    protected LocationRequest locationRequest;
    protected GoogleApiClient apiClient;
    /**
     * Stays null until onConnected reads the last known location or the first update arrives.
     */
    protected Location        lastLocation;

    onGPSLocationChangeListener gpsListener;

    public LocationFinder(Activity activity) {
        this.activity = activity;
    }

    public void onInit() {
        buildApiClient();
    }

    /**
     * Only builds the client without connecting it; onStart connects it. Creating the request here
     * guarantees locationRequest exists before onConnected can use it.
     */
    protected synchronized void buildApiClient() {
        Log.i("Build", "Building GoogleApiClient");

        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();
    }

    protected void createLocationRequest() {
        Log.i("Location request", "Creating Location request");

        locationRequest = new LocationRequest();

        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Needs a connected client; onConnected and onResume ensure this, but startUpdatesHandler
     * calls straight through.
     */
    protected void startLocationUpdates() {
        Log.i("Locaation updates", "Request Location Updates");
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Stored before notifying, so lastLocation already matches what the listener receives.
        this.lastLocation = loc;

        if (gpsListener != null) {
            gpsListener.onLocationChanged(lastLocation);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("Connected", "Connected to GoogleApiClient");
        // Seeds lastLocation only if no update has arrived yet, so a reconnect never replaces a
        // newer fix with the cached one. The seeded value may still be null and is not passed to
        // the listener.
        if (lastLocation == null) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }
        //get location
        startLocationUpdates();

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once; the resulting onConnected restarts updates.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    public void onStart() {
        Log.i("Start", "Google API Client Connect");
        apiClient.connect();
    }

    public void onResume() {
        Log.i("Resume", "Check connected and start Location update");
        // Before the first connection this is skipped, and onConnected starts updates instead.
        if (apiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    public void onPause() {
        Log.i("Pause", "Check connected and stop Location update");
        if (apiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    /**
     * Stop client while app closed
     */
    public void onStop() {
        Log.i("Stop", "Disconnect Google Api Client");
        // A later onStart reconnects, and onConnected then restarts updates.
        apiClient.disconnect();

    }

    public void startUpdatesHandler() {
        startLocationUpdates();
    }

    public void stopUpdatesHandler() {
        stopLocationUpdates();
    }

    public void setGPSLocationChangeListener(onGPSLocationChangeListener listener) {
        gpsListener = listener;
    }
}
