/*
 * Binder-carried interface with three calls, reached remotely through the i proxy.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;

public interface g extends IInterface {
    void a();

    boolean a(g polygonDelegate);

    int b();
}
