// Stand-in for Google Maps' CameraPosition. Google Maps needs Google Play services, which these
// machines lack.
package com.google.android.gms.maps.model;

/**
 * Where the map looks (centre and zoom).
 */
public final class CameraPosition {

    /** The centre of the map. */
    public final LatLng target;

    /** The zoom level. */
    public final float zoom;

    /**
     * Makes a camera position.
     *
     * @param target the centre
     * @param zoom   the zoom level
     */
    public CameraPosition(LatLng target, float zoom) {
        // A null target is kept here, while Play services' CameraPosition rejects it with a
        // NullPointerException.
        this.target = target;
        this.zoom = zoom;
    }

    /** Builds a CameraPosition step by step. */
    public static final class Builder {
        private LatLng target;
        private float zoom;

        /** Sets the centre. */
        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** Sets the zoom level. */
        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Returns the position built so far. */
        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
