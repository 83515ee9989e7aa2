/*
 * Proxy that carries each d call over an IBinder under the IMarkerDelegate descriptor. Each method
 * sends a fixed transaction code: 1, 16, 2, 6, 11 and 17. Void calls go through the inherited
 * b(...). Calls that return a value go through a(...), read one boolean, String or int from the
 * reply and then recycle it. The codes select the remote method, so changing one reroutes that
 * call.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.bfm;
import com.google.android.gms.internal.bfo;

public final class f extends bfm implements d {
    f(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final void a() {
        b(1, t());
    }

    @Override
    public final boolean a(d markerDelegate) {
        Parcel t = t();
        // The other delegate goes into the request. Code 16 then returns a boolean, which bfo.a
        // reads from the reply.
        bfo.a(t, markerDelegate);
        t = a(16, t);
        boolean result = bfo.a(t);
        t.recycle();
        return result;
    }

    @Override
    public final String b() {
        // Each reply is read before recycle, because a recycled Parcel must no longer be read.
        Parcel reply = a(2, t());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final String c() {
        Parcel reply = a(6, t());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void d() {
        b(11, t());
    }

    @Override
    public final int e() {
        Parcel reply = a(17, t());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }
}
