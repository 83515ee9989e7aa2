// Stand-in for Google Play services (Google Maps client), not the real library: parcel helpers
// of the delegate proxies in maps.model.a.
package com.google.android.gms.internal;

import android.os.IInterface;
import android.os.Parcel;

public final class bfo {
    private bfo() {
    }

    public static void a(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static boolean a(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
