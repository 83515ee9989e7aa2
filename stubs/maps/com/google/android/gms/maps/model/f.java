// Stand-in for Google Maps, not the real library (see maps.GoogleMap): a polygon on the map,
// whose calls go through the first commit's polygon delegate (maps.model.a.g), in-process.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.a.g;
import com.google.android.gms.maps.model.a.h;

import java.util.List;

public final class f {
    public final com.google.android.gms.maps.model.g options;
    private final g delegate;

    public f(com.google.android.gms.maps.model.g options, final List<f> shownOn) {
        this.options = options;
        this.delegate = new h() {
            @Override
            public void a() {
                shownOn.remove(f.this);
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

    /** Removes the polygon. */
    public void a() {
        delegate.a();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof f && delegate.a(((f) other).delegate);
    }

    @Override
    public int hashCode() {
        return delegate.b();
    }
}
