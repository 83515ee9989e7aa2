/*
 * Turns an IBinder into a d. A null binder gives null. A same-process object that implements d,
 * registered under the IMarkerDelegate descriptor, is returned directly. Any other binder is
 * wrapped in the f proxy.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.bfn;

public abstract class e extends bfn implements d {
    public static d a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        // queryLocalInterface gives a non-null result only for a local object attached under this
        // exact descriptor.
        return queryLocalInterface instanceof d ? (d) queryLocalInterface : new f(binder);
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) {
        throw new NoSuchMethodError();
    }
}
