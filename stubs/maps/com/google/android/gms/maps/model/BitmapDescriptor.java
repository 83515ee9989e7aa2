// Stand-in for Google Maps, not the real library (see maps.GoogleMap): a marker icon, kept as the
// resource id it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(com.google.android.gms.a.a wrapped) {
        // Other wrappers throw ClassCastException.
        this.resourceId = ((BitmapDescriptorFactory.Resource) wrapped).id;
    }
}
