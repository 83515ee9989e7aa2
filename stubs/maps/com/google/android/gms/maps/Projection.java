// Stand-in for Google Maps, not the real library (see GoogleMap): the visible region of a
// 256 x 256 px view (one map tile) around the camera target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        // Zoom 2 at (0, 0): farRight (45, 45).
        double halfSpan = 180 / Math.pow(2, camera.zoom);
        LatLng target = camera.target;
        double halfLat = halfSpan * Math.cos(Math.toRadians(target.latitude));
        return new VisibleRegion(new LatLng(target.latitude + halfLat, target.longitude + halfSpan));
    }
}
