// Stand-in for Google Maps, not the real library (see maps.GoogleMap): polygon options.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    public final List<LatLng> points = new ArrayList<>();
    /**
     * Real default: black stroke, not 0.
     */
    public int strokeColor;
    public int fillColor;

    /** Adds a vertex. */
    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }
}
