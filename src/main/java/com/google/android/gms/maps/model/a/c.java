/*
 * Proxy for a over a remote binder. a(int) writes the int into the Parcel from t() and passes it
 * with code 1 to the inherited a(int, Parcel). It reads a strong binder from the reply and
 * recycles the reply only after that read.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.bfm;

public final class c extends bfm implements a {
    c(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final com.google.android.gms.a.a a(int i) {
        Parcel t = t();
        t.writeInt(i);
        Parcel reply = a(1, t);
        com.google.android.gms.a.a result = com.google.android.gms.a.a.a_2.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
