/*
 * Caches the package's version code and name in a process-wide instance. init reads them and
 * succeeds at most once; until then the code is -1, the name is null and hasVersionInfo is false.
 */
package com.meituan.passport.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version, read once from the package manager by {@link #init}; the requests carry it.
 */
public final class AppVersionInfo {
    private static final AppVersionInfo INSTANCE = new AppVersionInfo();

    private volatile boolean hasVersionInfo;
    private volatile int versionCode = -1;
    private volatile String versionName;

    private AppVersionInfo() {
    }

    public static AppVersionInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the version of the context's package; an unknown package leaves it unknown.
     */
    public void init(Context context) {
        // Returns early after a success, so later calls never query again; after a failed lookup
        // the flag stays false and the next call tries again.
        if (context == null || hasVersionInfo) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
            // Set last, and because all three fields are volatile, a thread that sees true also
            // sees both values.
            hasVersionInfo = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public boolean hasVersionInfo() {
        return hasVersionInfo;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
