// Stand-in for the web container's storage helper (com.dianping.titans.utils): values pages store
// by key; level 0 lives as long as the process, a higher level in the app's preferences.
package com.dianping.titans.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageUtils {

    private static final String PREFS = "titans_storage";
    private static final Map<String, String> memory = new ConcurrentHashMap<>();

    public static void save(Context context, String key, String value, int level) {
        if (key == null) {
            return;
        }
        if (level <= 0 || context == null) {
            if (value == null) {
                memory.remove(key);
            } else {
                memory.put(key, value);
            }
            return;
        }
        memory.remove(key);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    public static String getValue(Context context, String key) {
        if (key == null) {
            return null;
        }
        String value = memory.get(key);
        if (value != null || context == null) {
            return value;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }
}
