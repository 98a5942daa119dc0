package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Moves values kept in the platform's shared preferences into a storage.
 */
public final class CipStorageHelper {
    private CipStorageHelper() {
    }

    /**
     * Copies every value of the shared preferences named {@code name} into the storage's values of
     * the type; values the storage already holds under the same keys are replaced.
     */
    @SuppressWarnings("unchecked")
    public static void importFromSharedPreferences(CipStorageDirs storage, CipStorageType type, String name) {
        SharedPreferences source = CipsRuntime.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor target = storage.prefs(type).edit();
        for (Map.Entry<String, ?> entry : source.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                target.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                target.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                target.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                target.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                target.putString(entry.getKey(), (String) value);
            } else if (value instanceof Set) {
                target.putStringSet(entry.getKey(), (Set<String>) value);
            }
        }
        target.commit();
    }
}
