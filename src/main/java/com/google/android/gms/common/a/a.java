/*
 * Entry point is the shared instance from a(): the bind methods first check the intent's target
 * package through util.d.a, then log and return false or call bindService. The private constructor
 * reads c() through b() and fills four string lists and two d objects, or only empty lists. The
 * unbind method passes straight to Context.unbindService.
 */
package com.google.android.gms.common.a;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Binds and unbinds services, refusing to bind into a stopped package.
 */
public class a {
    private static final Object lock = new Object();
    /**
     * Assigned at most once, inside a() while holding lock, and never reset.
     */
    private static a instance = null;
    private static Integer h = null;
    private final List<String> c_2;
    private final List<String> d_3;
    private final List<String> e;
    private final List<String> f;

    private d i;

    private d g;

    /**
     * When b() holds, the four lists are empty and g and i stay null. Otherwise each list comes
     * from a configured value.
     */
    private a() {
        if (b()) {
            this.c_2 = Collections.emptyList();
            this.d_3 = Collections.emptyList();
            this.e = Collections.emptyList();
            this.f = Collections.emptyList();
            return;
        }
        // Each configured value is a comma-separated list.
        String firstValue = ((b.a) null).b.a();
        // A null value gives an empty list; "x,y" splits into a fixed-size list [x, y].
        this.c_2 = firstValue == null ? Collections.emptyList() : Arrays.asList(firstValue.split(","));
        String secondValue = ((b.a) null).c_2.a();
        this.d_3 = secondValue == null ? Collections.emptyList() : Arrays.asList(secondValue.split(","));
        String thirdValue = ((b.a) null).d.a();
        this.e = thirdValue == null ? Collections.emptyList() : Arrays.asList(thirdValue.split(","));
        String fourthValue = ((b.a) null).e.a();
        this.f = fourthValue == null ? Collections.emptyList() : Arrays.asList(fourthValue.split(","));
        this.g = new d(1024, ((b.a) null).f.a().longValue());
        this.i = new d(1024, ((b.a) null).f.a().longValue());
    }

    /**
     * Lazily created singleton. Creation is guarded by lock so only one instance is built, but the
     * return reads instance outside the lock.
     */
    public static a a() {
        synchronized (lock) {
            if (instance == null) {
                instance = new a();
            }
        }
        return instance;
    }

    /**
     * Intents without an explicit component return false, so this check never blocks them.
     * Otherwise the result is util.d.a for the component's package name.
     */
    private boolean a(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        return component == null ? false : com.google.android.gms.common.util.d.a(context, component.getPackageName());
    }

    private boolean b() {
        return c() == c.b;
    }

    /**
     * Caches c.b in h on the first call. The normal path and the SecurityException handler store
     * the same value, so every call returns c.b.
     */
    private static int c() {
        if (h == null) {
            try {
                h = c.b;
            } catch (SecurityException e) {
                h = c.b;
            }
        }
        return h;
    }

    @SuppressLint("UntrackedBindService")
    public void a(Context context, ServiceConnection serviceConnection) {
        // The platform throws IllegalArgumentException if this connection is not currently bound.
        context.unbindService(serviceConnection);
    }

    public void b(Context context, ServiceConnection serviceConnection) {
    }

    /**
     * Uses the caller context's class name as the string argument of the five-argument overload.
     */
    public boolean a(Context context, Intent intent, ServiceConnection serviceConnection, int i) {
        return a(context, context.getClass().getName(), intent, serviceConnection, i);
    }

    @SuppressLint("UntrackedBindService")
    public boolean a(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i) {
        boolean z = false;
        if (a(context, intent)) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
        } else {
            z = context.bindService(intent, serviceConnection, i);
        }
        return z;
    }

    public void a(Context context, ServiceConnection serviceConnection, String str, Intent intent) {
    }
}
