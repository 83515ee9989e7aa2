// Stand-in for Google Play services (Google Maps client), not the real library: the base of the
// delegate stubs in maps.model.a. The stand-in implements them in-process, without a binder.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class bfn implements IInterface {
    @Override
    public IBinder asBinder() {
        // Real binder stubs return themselves here.
        return null;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        return false;
    }
}
