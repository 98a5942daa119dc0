package com.zallerex.mobikeapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sets up the app's shared holders when the application starts, and keeps the start-up state
 * (which guide was shown, which hints were given) in its own preferences.
 */
public class AppInitHelper {
    private static final String PREFS_NAME = "app_init";

    private static AppInitHelper instance;

    private final SharedPreferences prefs;

    private AppInitHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppInitHelper(context.getApplicationContext());
    }

    public static AppInitHelper getInstance() {
        return instance;
    }
}
