/*
 * Groups ten public final collaborators. a() fills every slot with a newly built default instance
 * except a, which is null, so each call returns a separate set that shares no objects with earlier
 * ones.
 */
package com.google.android.gms.internal;

@zzmb
public class ll {
    public final zzdq b;
    public final zzor c;
    public final zznd a;

    public final zzfs d;
    public final lt e;
    public final zzni g;
    public final zzjf f;
    public final zzou j;
    public final zznj h;
    public final zzku i;

    ll(zznd a, zzdq b, zzor c, zzfs d, lt e, zzjf f, zzni g, zznj h, zzku i, zzou j) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
    }

    public static ll a() {
        return new ll((zznd) null, new ez(), new mq(), new gf(), new lu(), new it(), new lv(), new lw(), new jv(), new mr());
    }
}
