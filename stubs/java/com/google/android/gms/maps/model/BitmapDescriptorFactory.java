package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptorFactory: makes marker images. Google Maps needs Google
 * Play services, which these machines lack.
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
