/*
 * Holds the signed-in session as a process singleton. The token and phone number are cached in
 * fields, filled by load at start and by saveSession, while the pending-task flag and deposit
 * state are read straight from the preferences on each call. load must run before isLoggedIn or
 * the getters are used, because the fields start null. runPendingTask clears both the stored and
 * the cached session.
 */
package com.zallerex.mobikeapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in session the app keeps between starts, loaded into memory at start, and the flag
 * of the task left to run at the next start.
 */
public class AppPrefs {
    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_PENDING_TASK = "pending_task";
    private static final String KEY_DEPOSIT_STATE = "deposit_state";

    /**
     * Eager singleton, created when the class loads, with both fields null.
     */
    private static final AppPrefs INSTANCE = new AppPrefs();

    private String accessToken;
    private String phoneNumber;

    private AppPrefs() {
    }

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    public void load(Context context) {
        SharedPreferences prefs = prefs(context);
        // Missing keys give null, which isLoggedIn treats as signed out.
        accessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        phoneNumber = prefs.getString(KEY_PHONE_NUMBER, null);
    }

    /** Keeps a new session, in memory and in the preferences. */
    public void saveSession(Context context, String accessToken, String phoneNumber) {
        // The preferences are written before the fields; apply commits in the background while the
        // fields change at once.
        prefs(context).edit().putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_PHONE_NUMBER, phoneNumber).apply();
        this.accessToken = accessToken;
        this.phoneNumber = phoneNumber;
    }

    public boolean isLoggedIn() {
        // An empty token counts as signed out, the same as null.
        return accessToken != null && !accessToken.isEmpty();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean hasPendingTask(Context context) {
        return prefs(context).getBoolean(KEY_PENDING_TASK, false);
    }

    public void setPendingTask(Context context, boolean pending) {
        prefs(context).edit().putBoolean(KEY_PENDING_TASK, pending).apply();
    }

    /** The pending task is a sign-out that did not finish: the stored session is cleared. */
    public void runPendingTask(Context context) {
        // Both keys go in one edit, so they are removed together; the pending flag itself is left
        // as it is, for setPendingTask to change.
        prefs(context).edit().remove(KEY_ACCESS_TOKEN).remove(KEY_PHONE_NUMBER).apply();
        accessToken = null;
        phoneNumber = null;
    }

    /** The state of the user's deposit, 0 until one is kept. */
    public int getDepositState(Context context) {
        return prefs(context).getInt(KEY_DEPOSIT_STATE, 0);
    }

    public void setDepositState(Context context, int state) {
        prefs(context).edit().putInt(KEY_DEPOSIT_STATE, state).apply();
    }

    /**
     * Fetched on each call from the passed context, so these preference-backed methods need no
     * prior load.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
