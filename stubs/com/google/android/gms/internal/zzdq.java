/* Stand-in for an obfuscated Play-services internal type that no registry serves under this name. */
package com.google.android.gms.internal;

public class zzdq {
}
