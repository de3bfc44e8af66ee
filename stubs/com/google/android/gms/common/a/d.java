/* Stand-in for an obfuscated Play-services internal type that no registry serves under this name. */
package com.google.android.gms.common.a;

public class d {
    public d(int capacity, long timeout) {
    }
}
