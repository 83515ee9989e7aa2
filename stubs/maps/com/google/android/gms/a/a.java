// Stand-in for Google Play services (Google Maps client), not the real library: a wrapped object
// handed between the map and its delegates.
package com.google.android.gms.a;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.bfn;

public interface a extends IInterface {

    abstract class a_2 extends bfn implements a {
        public static a a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // Remote binders give null here, not a proxy.
            return local instanceof a ? (a) local : null;
        }
    }
}
