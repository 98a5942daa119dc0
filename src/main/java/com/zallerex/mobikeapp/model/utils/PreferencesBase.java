/*
 * A thin wrapper around one SharedPreferences file opened by name, exposing typed getters and put
 * methods. Each put method starts a fresh editor and returns it without saving, so the caller must
 * call apply or commit on it, and separate put calls never share an editor. remove gathers all the
 * given keys into one editor and applies it once.
 */
package com.zallerex.mobikeapp.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Base implementation to let us work with SharedPreferences
 */
@Deprecated
abstract class PreferencesBase {
    private SharedPreferences prefs;

    /**
     * Always opens the file in private mode; subclasses that need a different mode use the
     * three-argument constructor.
     */
    PreferencesBase(String name, Context context) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected PreferencesBase(String name, Context context, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public SharedPreferences.Editor putString(String key, String value) {
        return prefs.edit().putString(key, value);
    }

    public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        return prefs.edit().putStringSet(key, values);
    }

    public SharedPreferences.Editor putInt(String key, int value) {
        return prefs.edit().putInt(key, value);
    }

    public SharedPreferences.Editor putLong(String key, long value) {
        return prefs.edit().putLong(key, value);
    }

    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value);
    }

    public void remove(String... keys) {
        // With no keys given, no editor is created and nothing is applied.
        if (keys.length > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : keys) {
                editor.remove(key);
            }
            // apply uses async job to store all changes at time,
            // instead of synchronized commit
            editor.apply();
        }
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Returns defaultValues, which may be null, when the key is absent.
     */
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return prefs.getStringSet(key, defaultValues);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
