package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * A named key-value channel, the same store that {@link CipsChannel} opens: the app's shared
 * preferences "cips_" + channel. Mode 2 is shared between the app's processes, so its values are
 * reloaded on each open. Each write of its {@link Editor} is stored at once.
 */
public class CIPStorageCenter {

    private final SharedPreferences preferences;

    private CIPStorageCenter(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static CIPStorageCenter instance(Context context, String channel, int mode) {
        int prefsMode = mode == 2 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
        return new CIPStorageCenter(context.getSharedPreferences("cips_" + channel, prefsMode));
    }

    public boolean contains(String key) {
        return preferences.contains(key);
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

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return preferences.getStringSet(key, defaultValues);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public Editor edit() {
        return new Editor(preferences);
    }

    /** Stores each change as it is made. */
    public static final class Editor {
        private final SharedPreferences preferences;

        Editor(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public Editor putBoolean(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
            return this;
        }

        public Editor putInt(String key, int value) {
            preferences.edit().putInt(key, value).apply();
            return this;
        }

        public Editor putLong(String key, long value) {
            preferences.edit().putLong(key, value).apply();
            return this;
        }

        public Editor putFloat(String key, float value) {
            preferences.edit().putFloat(key, value).apply();
            return this;
        }

        public Editor putString(String key, String value) {
            preferences.edit().putString(key, value).apply();
            return this;
        }

        public Editor putStringSet(String key, Set<String> values) {
            preferences.edit().putStringSet(key, values).apply();
            return this;
        }

        public Editor remove(String key) {
            preferences.edit().remove(key).apply();
            return this;
        }

        public Editor clear() {
            preferences.edit().clear().apply();
            return this;
        }
    }
}
