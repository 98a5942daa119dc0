/*
 * Each call makes a new id: a random UUID with its dashes removed, which leaves 32 lower-case hex
 * digits.
 */
package com.sankuai.android.share.util;

import java.util.UUID;

/**
 * Makes the id that marks where a share came from (the "appshare" of links and reports).
 */
public final class AppShareIdProvider {

    private AppShareIdProvider() {
    }

    public static String getAppShareId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
