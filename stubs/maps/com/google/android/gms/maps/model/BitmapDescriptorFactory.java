// Stand-in for Google Maps, not the real library (see maps.GoogleMap): icons are made through the
// app's bitmap factory delegate (maps.model.a.a), implemented in-process.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.a.a;
import com.google.android.gms.maps.model.a.b;

public final class BitmapDescriptorFactory {
    private static final a DELEGATE = new b() {
        @Override
        public com.google.android.gms.a.a a(int resourceId) {
            return new Resource(resourceId);
        }
    };

    private BitmapDescriptorFactory() {
    }

    /**
     * Unlike the real factory, needs no Maps initialisation first.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(DELEGATE.a(resourceId));
    }

    static final class Resource extends com.google.android.gms.a.a.a_2 {
        final int id;

        Resource(int id) {
            this.id = id;
        }
    }
}
