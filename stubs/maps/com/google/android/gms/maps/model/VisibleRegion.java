// Stand-in for Google Maps, not the real library (see maps.GoogleMap): only the far right corner
// that the app reads.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng farRight;

    public VisibleRegion(LatLng farCorner) {
        this.farRight = farCorner;
    }
}
