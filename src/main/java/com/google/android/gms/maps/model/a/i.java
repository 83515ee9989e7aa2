/*
 * Proxy that carries each g call over an IBinder under the IPolygonDelegate descriptor. a() sends
 * code 1 through b(...). a(g) sends the other delegate with code 19 and reads a boolean back. b()
 * sends code 20 and reads an int, recycling the reply after the read.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.bfm;
import com.google.android.gms.internal.bfo;

public final class i extends bfm implements g {
    i(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IPolygonDelegate");
    }

    @Override
    public final void a() {
        b(1, t());
    }

    @Override
    public final boolean a(g polygonDelegate) {
        Parcel t = t();
        bfo.a(t, polygonDelegate);
        t = a(19, t);
        boolean result = bfo.a(t);
        t.recycle();
        return result;
    }

    @Override
    public final int b() {
        Parcel reply = a(20, t());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }
}
