package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' fused LocationListener: hears new device positions. Google Play
 * services, a host program, is missing on these machines.
 */
public interface LocationListener {

    /** Called with each new position. */
    void onLocationChanged(Location location);
}
