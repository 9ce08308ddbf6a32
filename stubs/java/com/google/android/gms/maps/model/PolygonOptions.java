// Stand-in for Google Maps' PolygonOptions. Google Maps needs Google Play services, which these
// machines lack.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The corners and outline of a new polygon.
 */
public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    float strokeWidth = 10;
    int strokeColor = 0xff000000;

    /** Adds the next corner. */
    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /** Sets the outline width in pixels. */
    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    /** Sets the outline colour (ARGB). */
    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }
}
