/*
 * Keeps the web container's config as one JSON object in a static field, shared by every caller.
 * init must run first, because update and setConfig only touch preferences once a context is set.
 * update replaces the object with the stored JSON, and setConfig replaces it and also stores it.
 * Readers use whichever object is current at the call, and a missing or wrongly typed key gives
 * back the caller's default. The uuid and the cold-start flag are plain static values that are
 * never stored.
 */
package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The web container's switches and lists (white and black lists, report query keys ...). They are
 * kept as one JSON object in the app's preferences: setConfig stores a new one, update reads the
 * stored one back. Until a config is stored every key reads as its default.
 */
public class KNBConfig {

    private static final String PREFS = "knb_config";
    private static final String KEY_CONFIG = "config";

    private static volatile Context context;
    /**
     * The object is replaced whole, never changed in place, and the field is volatile, so a reader
     * sees either the old object or the new one.
     */
    private static volatile JSONObject config = new JSONObject();
    private static volatile String uuid;
    private static volatile boolean firstLaunch;

    public static void init(Context ctx) {
        // Only the application context is kept, so this static field holds no Activity; a null
        // argument clears it.
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    /**
     * Reads the stored config again.
     */
    public static void update() {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        String stored = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
        // With nothing stored, the current config stays.
        if (stored == null) {
            return;
        }
        try {
            // Stored text that is not valid JSON is dropped, and the current config stays.
            config = new JSONObject(stored);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Takes a new config and keeps it for the next start.
     */
    public static void setConfig(JSONObject newConfig) {
        if (newConfig == null) {
            return;
        }
        // The caller's object is kept itself, so changes the caller makes to it later show up in
        // every read.
        config = newConfig;
        Context ctx = context;
        if (ctx != null) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            // apply writes in the background; the in-memory config is already in place.
            editor.putString(KEY_CONFIG, newConfig.toString()).apply();
        }
    }

    public static List<String> getList(String key, List<String> defaultValue) {
        // A key that is missing or not an array returns the default list itself. Each element is
        // read as a string, so [1, true] becomes ["1", "true"].
        JSONArray array = config.optJSONArray(key);
        if (array == null) {
            return defaultValue;
        }
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // A JSON boolean or the strings "true" and "false" count; anything else returns the
        // default.
        return config.optBoolean(key, defaultValue);
    }

    public static void setUuid(String id) {
        uuid = id;
    }

    public static String getUuid() {
        return uuid;
    }

    /**
     * Whether the app was started right into a web page, so that page came up cold.
     */
    public static void setFirstLaunch(boolean isFirstLaunch) {
        firstLaunch = isFirstLaunch;
    }

    public static boolean isColdWebPage() {
        return firstLaunch;
    }
}
