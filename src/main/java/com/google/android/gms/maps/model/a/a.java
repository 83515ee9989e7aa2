/*
 * Binder-carried interface with one call that maps an int to a com.google.android.gms.a.a value.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;

public interface a extends IInterface {
    com.google.android.gms.a.a a(int i);
}
