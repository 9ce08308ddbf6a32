// Stand-in for Play services' FusedLocationProviderApi. Google Play services, a host program, is
// missing on these machines; this hands on to Android's own LocationManager (GPS and network for
// high accuracy, network otherwise), so a position set on the device reaches the listeners.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Positions merged from the device's providers. Updates stop when the client disconnects.
 */
public final class FusedLocationProviderApi {
    private final Map<LocationListener, Relay> relays = new IdentityHashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Returns the newest position the device's providers know, or null.
     *
     * @param client a connected client
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = managerOf(client);
        Location newest = null;
        for (String provider : providersFor(manager, LocationRequest.PRIORITY_HIGH_ACCURACY)) {
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                newest = known;
            }
        }
        return newest;
    }

    /**
     * Sends new positions to the listener on the main thread, replacing its earlier request.
     *
     * @param client   a connected client
     * @param request  how often and how exactly
     * @param listener who hears the positions
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        // This stub makes no check that the client is connected, unlike Play services, which
        // throws IllegalStateException when it is not.
        removeLocationUpdates(client, listener);
        LocationManager manager = managerOf(client);
        Relay relay = new Relay(client, manager, listener);
        relays.put(listener, relay);
        for (String provider : providersFor(manager, request.priority)) {
            manager.requestLocationUpdates(provider, request.interval, 0, relay, Looper.getMainLooper());
        }
    }

    /**
     * Stops the positions sent to the listener.
     *
     * @param client   the client
     * @param listener who heard the positions
     */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Relay relay = relays.remove(listener);
        if (relay != null) {
            relay.manager.removeUpdates(relay);
        }
    }

    private static LocationManager managerOf(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's providers that serve the given priority. */
    private static List<String> providersFor(LocationManager manager, int priority) {
        List<String> providers = new ArrayList<>();
        List<String> present = manager.getAllProviders();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && present.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (present.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    /** Passes Android's positions on to one fused listener while its client is connected. */
    private final class Relay implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationManager manager;
        final LocationListener listener;

        Relay(GoogleApiClient client, LocationManager manager, LocationListener listener) {
            this.client = client;
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // In this stub, disconnecting ends the updates only when the next position arrives,
            // and that position is dropped, unlike Play services, which stops a client's updates
            // at disconnect itself.
            if (client.isConnected()) {
                listener.onLocationChanged(location);
            } else {
                if (relays.get(listener) == this) {
                    relays.remove(listener);
                }
                manager.removeUpdates(this);
            }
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
    }
}
