// Stand-in for Google Maps' SupportMapFragment. Google Maps needs Google Play services, which these
// machines lack.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment holding a map. It shows an empty plain view and keeps one GoogleMap, handed to every
 * getMapAsync caller.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Hands this fragment's map to the callback, posted on the main thread.
     *
     * @param callback told when the map is ready
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Works from any thread here, while Play services' SupportMapFragment checks for the main
        // thread and throws otherwise.
        map.handTo(callback);
    }
}
