package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback: told when a map can be used. Google Maps needs
 * Google Play services, which these machines lack.
 */
public interface OnMapReadyCallback {

    /**
     * Called on the main thread once the map is ready.
     *
     * @param googleMap the map
     */
    void onMapReady(GoogleMap googleMap);
}
