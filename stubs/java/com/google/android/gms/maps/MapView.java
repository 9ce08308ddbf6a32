// Stand-in for Google Maps' MapView. Google Maps needs Google Play services, which these machines
// lack.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view holding a map. It is an empty plain view and keeps one GoogleMap, handed to every
 * getMapAsync caller. The lifecycle calls have nothing to start or free.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    /** Made from layout XML. */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hands this view's map to the callback, posted on the main thread.
     *
     * @param callback told when the map is ready
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Works from any thread here, while Play services' MapView checks for the main thread and
        // throws otherwise.
        map.handTo(callback);
    }

    /** Forwarded from the host's onCreate. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Forwarded from the host's onResume. */
    public void onResume() {
    }

    /** Forwarded from the host's onDestroy. */
    public void onDestroy() {
    }

    /** Forwarded from the host's onLowMemory. */
    public void onLowMemory() {
    }
}
