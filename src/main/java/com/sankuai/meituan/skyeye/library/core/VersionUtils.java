/*
 * Reads the app's version name from the package manager and caches it in a static field.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.content.Context;
import android.text.TextUtils;

class VersionUtils {
    private static String versionName;

    static String getVersionName(Context context) {
        // An empty cache triggers a new read, so an empty result from a failed read is retried on
        // the next call.
        if (TextUtils.isEmpty(versionName)) {
            versionName = readVersionName(context);
        }
        return versionName;
    }

    private static String readVersionName(Context context) {
        if (context == null) {
            return "";
        }

        String versionName;

        // Any failure, including an unknown package, yields "" rather than an exception.
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionName;
        } catch (Throwable t) {
            versionName = "";
        }

        return versionName;
    }
}
