// Stand-in for Google Maps, not the real library (see maps.GoogleMap): a polygon on the map,
// whose calls go through the app's polygon delegate (maps.model.a.g), in-process.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.a.g;
import com.google.android.gms.maps.model.a.h;

import java.util.List;

public final class Polygon {
    public final PolygonOptions options;
    private final g delegate;

    public Polygon(PolygonOptions options, final List<Polygon> shownOn) {
        this.options = options;
        this.delegate = new h() {
            @Override
            public void a() {
                shownOn.remove(Polygon.this);
            }

            @Override
            public boolean a(g other) {
                return other == this;
            }

            @Override
            public int b() {
                return System.identityHashCode(this);
            }
        };
    }

    public void remove() {
        delegate.a();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Polygon && delegate.a(((Polygon) other).delegate);
    }

    @Override
    public int hashCode() {
        return delegate.b();
    }
}
