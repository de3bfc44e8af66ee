/* Stand-in for an obfuscated Play-services internal type that no registry serves under this name. */
package com.google.android.gms.ads.formats.a;

public class a_2 {
}
