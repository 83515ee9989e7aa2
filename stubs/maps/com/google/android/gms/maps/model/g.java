// Stand-in for Google Maps, not the real library (see maps.GoogleMap): polygon options.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class g {
    public final List<LatLng> points = new ArrayList<>();
    public int strokeColor;
    public int fillColor;

    /** Adds a vertex. */
    public g a(LatLng point) {
        points.add(point);
        return this;
    }

    /** Stroke colour. */
    public g a(int color) {
        strokeColor = color;
        return this;
    }

    /** Fill colour. */
    public g b(int color) {
        fillColor = color;
        return this;
    }
}
