/* Stand-in for an obfuscated Play-services internal type that no registry serves under this name. */
package com.google.android.gms.common.a;

public class c {
    public static final int b = 0;
}
