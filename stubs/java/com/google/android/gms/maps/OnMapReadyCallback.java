// Stand-in for Google Maps' OnMapReadyCallback. Google Maps needs Google Play services, which these
// machines lack.
package com.google.android.gms.maps;

/**
 * Told when a map can be used.
 */
public interface OnMapReadyCallback {

    /**
     * Called on the main thread once the map is ready.
     *
     * @param googleMap the map
     */
    void onMapReady(GoogleMap googleMap);
}
