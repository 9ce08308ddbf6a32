// Stand-in for Google Maps' Marker. Google Maps needs Google Play services, which these machines
// lack.
package com.google.android.gms.maps.model;

/**
 * One marker on the map. It keeps what it is given; the map hands this same instance to the app's
 * listeners, so maps keyed by Marker find it.
 */
public final class Marker {
    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean draggable;

    /**
     * Made by GoogleMap.addMarker from the caller's options.
     *
     * @param options the marker's options
     */
    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    /** Returns where the marker stands. */
    public LatLng getPosition() {
        return position;
    }

    /** Moves the marker. */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Turns the marker, in degrees clockwise. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /** Changes its image. */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Lets the user drag it or not. */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
