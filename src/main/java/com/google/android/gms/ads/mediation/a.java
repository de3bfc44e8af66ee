/*
 * Abstract base that keeps two boolean flags and a Bundle behind final accessors, and offers four
 * empty hooks (three taking a View) that subclasses may override.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.zzmb;

@zzmb
public abstract class a {
    protected boolean a;
    protected boolean b;
    /**
     * Created once per instance, and c() returns this same object, so callers fill it in place.
     */
    protected Bundle c = new Bundle();

    public void a(View view) {
    }

    public final void a(boolean value) {
        this.a = value;
    }

    public final boolean a() {
        return this.a;
    }

    public void b(View view) {
    }

    public final void b(boolean value) {
        this.b = value;
    }

    public final boolean b() {
        return this.b;
    }

    public final Bundle c() {
        return this.c;
    }

    public void c(View view) {
    }

    public void d() {
    }
}
