// Stand-in for Play services' fused LocationListener. Google Play services, a host program, is
// missing on these machines.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Hears new device positions.
 */
public interface LocationListener {

    /** Called with each new position. */
    void onLocationChanged(Location location);
}
