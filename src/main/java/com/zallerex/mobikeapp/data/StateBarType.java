/*
 * Integer codes for state bar kinds, mirrored in a singleton Companion whose constants must keep
 * the same values as the interface's own.
 */
package com.zallerex.mobikeapp.data;

public interface StateBarType {

    public static final Companion COMPANION = Companion.INSTANCE;
    int NONE = 0;
    int WARN = 1;
    int NORMAL = 2;
    int NOTIFICATION = 3;

    static final class Companion {
        static final Companion INSTANCE = new Companion();
        public static final int NONE = 0;
        public static final int WARN = 1;
        public static final int NORMAL = 2;
        public static final int NOTIFICATION = 3;

        private Companion() {
        }
    }
}
