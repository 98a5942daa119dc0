// Stand-in for the security guard SDK's token maker (com.meituan.android.common.mtguard), which no
// registry serves: the token is made by libmtguard, whose code is not here.
package com.meituan.android.common.mtguard;

/**
 * The guard token of the host that the provider (a dfingerprint.b) describes: none (null), as
 * libmtguard does not load (see {@link GuardLibrary}).
 */
public final class b {
    private b() {
    }

    public static String a(Object provider) {
        return null;
    }
}
