/* Stand-in for an obfuscated Play-services internal type that no registry serves under this name. */
package com.google.android.gms.common.a;

/** Configuration values of the connection tracker; none is set here. */
public class b {
    public static class a<T> {
        public static a<String> b = new a<>(null), c_2 = new a<>(null), d = new a<>(null), e = new a<>(null);
        public static a<Long> f = new a<>(0L);
        private final T value;

        a(T value) {
            this.value = value;
        }

        public T a() {
            return value;
        }
    }
}
