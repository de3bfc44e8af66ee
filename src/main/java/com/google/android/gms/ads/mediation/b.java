/*
 * Passive value holder on top of a: each of its nine private fields has one final setter and one
 * final getter, with no checks, so unset fields read as null or 0.0.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.a.a_2;
import com.google.android.gms.ads.h;

import java.util.List;

public abstract class b extends a {
    private String f;
    private String h;

    private String d;
    private a_2 g;

    private List<a_2> e;
    private String k;
    private double i;

    private String j;
    private h l;

    public final void a(double d) {
        this.i = d;
    }

    public final void a(a_2 value) {
        this.g = value;
    }

    public final void a(h value) {
        this.l = value;
    }

    public final void a(String str) {
        this.d = str;
    }

    public final void a(List<a_2> list) {
        // The caller's list is stored by reference, and f() hands back that same reference.
        this.e = list;
    }

    public final void b(String str) {
        this.f = str;
    }

    public final void c(String str) {
        this.h = str;
    }

    public final void d(String str) {
        this.j = str;
    }

    /**
     * Returns the value stored by a(String), not by e(String).
     */
    public final String e() {
        return this.d;
    }

    /**
     * Pairs with l(), not e(): stores into k, while e() returns d.
     */
    public final void e(String str) {
        this.k = str;
    }

    public final List<a_2> f() {
        return this.e;
    }

    public final String g() {
        return this.f;
    }

    public final a_2 h() {
        return this.g;
    }

    public final String i() {
        return this.h;
    }

    public final double j() {
        return this.i;
    }

    public final String k() {
        return this.j;
    }

    public final String l() {
        return this.k;
    }

    public final h m() {
        return this.l;
    }
}
