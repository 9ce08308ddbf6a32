/*
 * One interface with a straight-line implementation; MarkerAnimation calls it once per animation
 * frame.
 */
package com.norledor.nmc.mapanimation;

import com.google.android.gms.maps.model.LatLng;

/**
 * Works out the positions between two map points while a marker moves.
 */
public interface LatLngInterpolator {

    /**
     * The point at fraction (0 = a, 1 = b) of the way from a to b.
     */
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Straight-line interpolation of latitude and longitude.
     */
    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // For example, from latitude 10 to 20 at fraction 0.25 gives (20 - 10) × 0.25 + 10 =
            // 12.5. Longitude follows the same formula.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
