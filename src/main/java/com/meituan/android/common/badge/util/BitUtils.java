/*
 * Sets, clears and tests bits in an int of flags.
 */
package com.meituan.android.common.badge.util;

public final class BitUtils {
    public static int setFlag(int flags, int bit, boolean enabled) {
        // Example: flags 5, bit 4, false gives 1.
        return enabled ? (flags | bit) : (flags & ~bit);
    }

    public static boolean hasFlag(int flags, int bit) {
        return (flags & bit) != 0;
    }
}
