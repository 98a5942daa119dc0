/*
 * Gives callers the app's default SharedPreferences and the name of its backing file, both taken
 * from the global AppContext.
 */
package com.zallerex.android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zallerex.android.app.AppContext;

public final class AppPreferences {
    /**
     * Built once when the class loads, so AppContext must already hold a context before this class
     * is first used.
     */
    public static final String preferencesName = AppContext.getContext().getPackageName() + "_preferences";

    public static final
    SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    public static final
    String getPreferencesName() {
        return preferencesName;
    }
}
