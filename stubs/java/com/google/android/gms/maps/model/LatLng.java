// Stand-in for Google Maps' LatLng. Google Maps needs Google Play services, which these machines
// lack.
package com.google.android.gms.maps.model;

/**
 * A point on the earth in degrees. The fields and constructor are the ones the app and
 * android-maps-utils (SphericalUtil, PolyUtil) read.
 */
public final class LatLng {

    /** Latitude in degrees, kept within -90..90. */
    public final double latitude;

    /** Longitude in degrees, kept within -180..180 (a value outside is wrapped round). */
    public final double longitude;

    /**
     * Makes a point; the latitude is clamped and the longitude wrapped into range.
     *
     * @param latitude  degrees north
     * @param longitude degrees east
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        // Exactly 180 is kept here, while Play services' LatLng turns it into -180. Values outside
        // the range wrap alike: 190 gives ((370 % 360) + 360) % 360 - 180 = -170.
        if (longitude < -180.0 || longitude > 180.0) {
            longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        this.longitude = longitude;
    }

    /** Two points are equal when both coordinates are. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
