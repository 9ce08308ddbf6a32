// Stand-in for Google Maps' Polygon. Google Maps needs Google Play services, which these machines
// lack.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One closed shape on the map. It keeps its corners and outline.
 */
public final class Polygon {
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;

    /**
     * Made by GoogleMap.addPolygon from the caller's options.
     *
     * @param options the polygon's options
     */
    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
    }
}
