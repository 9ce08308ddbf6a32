// Stand-in for Play services' LocationServices. Google Play services, a host program, is missing on
// these machines; the stand-in hands on to Android's own LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * The entry to the fused location service.
 */
public final class LocationServices {

    /** The location service, to add to a GoogleApiClient. */
    public static final Api API = new Api("LocationServices.API");

    /** The fused position provider. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
