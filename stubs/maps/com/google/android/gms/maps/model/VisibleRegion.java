// Stand-in for Google Maps, not the real library (see maps.GoogleMap): only the far corner
// (field d) that the app reads.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng d;

    public VisibleRegion(LatLng farCorner) {
        this.d = farCorner;
    }
}
