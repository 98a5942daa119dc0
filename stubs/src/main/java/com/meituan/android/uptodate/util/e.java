// Stand-in for the group's app update SDK: its preferences.
package com.meituan.android.uptodate.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.uptodate.model.VersionInfo;

public class e {
    private static e instance;
    private final SharedPreferences preferences;

    private e(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("uptodate", Context.MODE_PRIVATE);
    }

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e(context);
        }
        return instance;
    }

    public int b(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long b(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void a(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void a(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /** Keeps the version on offer. */
    public void a(VersionInfo info) {
        preferences.edit()
                .putInt("version_forceupdate", info.forceupdate)
                .putString("version_changelog", info.changeLog)
                .putBoolean("version_updated", info.isUpdated)
                .apply();
    }

    /** The version on offer, or null when none was kept. */
    public VersionInfo a() {
        if (!preferences.contains("version_updated")) {
            return null;
        }
        VersionInfo info = new VersionInfo();
        info.forceupdate = preferences.getInt("version_forceupdate", 0);
        info.changeLog = preferences.getString("version_changelog", null);
        info.isUpdated = preferences.getBoolean("version_updated", false);
        return info;
    }
}
