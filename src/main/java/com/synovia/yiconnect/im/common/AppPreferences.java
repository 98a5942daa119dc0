/*
 * A lazily created singleton over one private SharedPreferences file. All writes go through apply,
 * so later reads see a value at once while the disk write happens in the background.
 */
package com.synovia.yiconnect.im.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.synovia.yiconnect.im.manager.YIConfig;

/**
 * The SDK's own preferences file, opened over YIConfig.applicationContext (again when that
 * context changes).
 */
public class AppPreferences {
    private static final String NAME = "yiconnect_sdk";
    private static AppPreferences instance;
    private final Context context;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance() {
        // The instance is rebuilt whenever YIConfig.applicationContext is a different object,
        // compared by reference; that context must be set before the first call. Synchronizing
        // keeps two threads from building separate instances at the same moment.
        if (instance == null || instance.context != YIConfig.applicationContext) {
            instance = new AppPreferences(YIConfig.applicationContext);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Stores the value under its own type: an int stays an int for getInt, a boolean for
     * getBoolean, anything else as its text.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A Long or a Float is stored as text, so 5L becomes "5" and must be read back with
            // getString; a null value is passed to putString as null, which SharedPreferences
            // treats as removing the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }
}
