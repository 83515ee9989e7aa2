package com.google.android.gms.maps.model.a;

import android.os.IInterface;

/**
 * Binder-carried interface with six calls, reached remotely through the f proxy.
 */
public interface d extends IInterface {
    void a();

    boolean a(d markerDelegate);

    String b();

    String c();

    void d();

    int e();
}
