/*
 * Binds NamedPreferences to the "settings_prefs" file, opened in private mode through the
 * package-private constructor.
 */
package com.zallerex.mobikeapp.model.utils;

import android.content.Context;

/**
 * Shared Preferences for settings
 */
@Deprecated
public class SettingsPreferences extends NamedPreferences {

    public SettingsPreferences(Context context) {
        super("settings_prefs", context);
    }
}
