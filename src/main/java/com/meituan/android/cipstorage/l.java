package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * A named key-value channel kept in the app's shared preferences. Mode 1 is read by one process;
 * mode 2 is shared between the app's processes, so its values are reloaded on each open.
 */
public class l {

    private final SharedPreferences preferences;

    private l(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static l a(Context context, String channel, int mode) {
        int prefsMode = mode == 2 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
        return new l(context.getSharedPreferences("cips_" + channel, prefsMode));
    }

    /**
     * The directory of a path within the channel, in the place the kind names; it may not exist
     * yet ({@link s#a} creates it).
     */
    public static File a(Context context, String channel, String path, p kind) {
        return new File(new File(kind.root(context), channel), path);
    }

    public boolean b(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int b(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long b(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String b(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean a(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean a(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public boolean a(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    public boolean a(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }
}
