// Stand-in for Google Maps' BitmapDescriptor. Google Maps needs Google Play services, which these
// machines lack; this one only names the drawable resource.
package com.google.android.gms.maps.model;

/**
 * The image of a marker.
 */
public final class BitmapDescriptor {

    /** The drawable resource id of the image. */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
