/*
 * Callback that LocationFinder invokes with each new location update.
 */
package com.norledor.nmc.location;

import android.location.Location;

public interface onGPSLocationChangeListener {
    void onLocationChanged(Location location);
}
