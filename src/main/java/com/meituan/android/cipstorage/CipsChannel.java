package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * A named key-value channel kept in the app's shared preferences. Mode 1 is read by one process;
 * mode 2 is shared between the app's processes, so its values are reloaded on each open.
 */
public class CipsChannel {

    private final SharedPreferences preferences;

    private CipsChannel(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static CipsChannel instance(Context context, String channel, int mode) {
        int prefsMode = mode == 2 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
        return new CipsChannel(context.getSharedPreferences("cips_" + channel, prefsMode));
    }

    /**
     * The directory of a path within the channel, in the place the kind names; it may not exist
     * yet ({@link s#a} creates it).
     */
    public static File getChannelDir(Context context, String channel, String path, ChannelDirLocation kind) {
        return new File(new File(kind.root(context), channel), path);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean setBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean setInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public boolean setLong(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    public boolean setString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }
}
