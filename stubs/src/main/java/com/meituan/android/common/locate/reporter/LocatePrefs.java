// Stand-in for the location SDK's reporter settings: its switches, kept in the app's preferences.
package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.SharedPreferences;

public final class LocatePrefs {
    static final String NAME = "locate_reporter_prefs";

    private LocatePrefs() {
    }

    public static SharedPreferences getPreferences(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }
}
