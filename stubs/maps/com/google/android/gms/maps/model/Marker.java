// Stand-in for Google Maps, not the real library (see maps.GoogleMap): a marker on the map, whose
// calls go through the app's marker delegate (maps.model.a.d), implemented in-process.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.a.d;
import com.google.android.gms.maps.model.a.e;

import java.util.List;

public final class Marker {
    public final MarkerOptions options;
    public boolean infoWindowShown;
    private final d delegate;

    public Marker(final String id, MarkerOptions options, final List<Marker> shownOn) {
        this.options = options;
        this.delegate = new e() {
            @Override
            public void a() {
                shownOn.remove(Marker.this);
            }

            @Override
            public boolean a(d other) {
                return other == this;
            }

            @Override
            public String b() {
                return id;
            }

            @Override
            public String c() {
                return Marker.this.options.title;
            }

            @Override
            public void d() {
                infoWindowShown = true;
            }

            @Override
            public int e() {
                return id.hashCode();
            }
        };
    }

    public void remove() {
        delegate.a();
    }

    public String getId() {
        return delegate.b();
    }

    public String getTitle() {
        return delegate.c();
    }

    /**
     * This only sets infoWindowShown and draws nothing, unlike the library, which shows the
     * marker's info window on the map.
     */
    public void showInfoWindow() {
        delegate.d();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Marker && delegate.a(((Marker) other).delegate);
    }

    @Override
    public int hashCode() {
        return delegate.e();
    }
}
