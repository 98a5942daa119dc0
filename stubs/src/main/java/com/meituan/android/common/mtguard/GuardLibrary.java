// Stand-in for the security guard SDK's native library loader; no native guard ships here.
package com.meituan.android.common.mtguard;

public final class GuardLibrary {
    private static Boolean loaded;

    private GuardLibrary() {
    }

    /** Whether the guard's native library could be loaded into this process. */
    public static synchronized boolean isLoaded() {
        if (loaded == null) {
            try {
                System.loadLibrary("mtguard");
                loaded = Boolean.TRUE;
            } catch (Throwable t) {
                loaded = Boolean.FALSE;
            }
        }
        return loaded;
    }
}
