/*
 * Turns an IBinder into an a. A null binder gives null. A same-process object that implements a is
 * returned as it is. Any other binder is wrapped in the c proxy under the
 * IBitmapDescriptorFactoryDelegate descriptor.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.bfn;

public abstract class b extends bfn implements a {
    public static a a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        // queryLocalInterface returns an object only when the binder lives in this process and was
        // registered under this descriptor string.
        return queryLocalInterface instanceof a ? (a) queryLocalInterface : new c(binder);
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) {
        throw new NoSuchMethodError();
    }
}
