/*
 * A single shared instance caches the id in memory after the first successful read or creation.
 * getUUID is synchronized, so two threads asking at once end up with one id, and only one id is
 * ever written.
 */
package com.meituan.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * The device's id for the group's services: made once, on the first ask, as 32 upper-case hex
 * digits, and kept in the app's preferences from then on.
 */
public class GetUUID {

    private static final String PREFS = "meituan_uuid";
    private static final String KEY = "uuid";
    private static final GetUUID INSTANCE = new GetUUID();

    private volatile String uuid;

    public static GetUUID getInstance() {
        return INSTANCE;
    }

    public synchronized String getUUID(Context context) {
        // A null context cannot reach the preferences, so the call returns whatever is cached,
        // which is null before any successful call.
        if (!TextUtils.isEmpty(uuid) || context == null) {
            return uuid;
        }
        // Going through the application context means every page that asks reads the same
        // preferences file.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY, null);
        if (TextUtils.isEmpty(stored)) {
            // A UUID's 36 characters minus 4 dashes leave 32 hex digits. They are upper-cased with
            // a fixed locale so the device language cannot change them. apply() writes in the
            // background.
            stored = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            prefs.edit().putString(KEY, stored).apply();
        }
        uuid = stored;
        return uuid;
    }
}
