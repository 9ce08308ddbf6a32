package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor: the image of a marker. Google Maps needs Google Play
 * services, which these machines lack; this one only names the drawable resource.
 */
public final class BitmapDescriptor {

    /** The drawable resource id of the image. */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
