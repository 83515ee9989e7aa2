/*
 * Turns an IBinder into a g. A null binder gives null. A same-process object that implements g,
 * registered under the IPolygonDelegate descriptor, is returned directly. Any other binder is
 * wrapped in the i proxy.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.bfn;

public abstract class h extends bfn implements g {
    public static g a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolygonDelegate");
        // queryLocalInterface gives a non-null result only for a local object attached under this
        // exact descriptor.
        return queryLocalInterface instanceof g ? (g) queryLocalInterface : new i(binder);
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) {
        throw new NoSuchMethodError();
    }
}
