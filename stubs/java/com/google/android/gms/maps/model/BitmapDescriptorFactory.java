// Stand-in for Google Maps' BitmapDescriptorFactory. Google Maps needs Google Play services, which
// these machines lack.
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Names a drawable resource as a marker image.
     *
     * @param resourceId the drawable resource id
     * @return the image
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
