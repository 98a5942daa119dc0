/*
 * Keeps the accounts as one JSON array string in a private SharedPreferences file. saveUser
 * rewrites the whole array with the new entry first, and isMobileSaved and getLoginCount parse it
 * again on each call. A missing or unparsable array reads as empty. saveToken writes to the same
 * file through ContextSingleton rather than a passed context.
 */
package com.meituan.passport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.pojo.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts that signed in on this device, newest first, each with its mobile number, name,
 * avatar and how it was saved (1 by the session, 2 by a web page), and the last SSO token with
 * its login type.
 */
public final class UserPrefs {
    private static final String PREFS = "passport_user_prefs";
    private static final String KEY_USERS = "users";
    /**
     * Same key name as in SsoStorage but in a different preferences file, so the two tokens are
     * stored apart.
     */
    private static final String KEY_TOKEN = "sso_token";
    private static final String KEY_LOGIN_TYPE = "sso_login_type";

    private UserPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveToken(String token, int loginType) {
        Context context = ContextSingleton.getInstance();
        // Without a ContextSingleton context, the token and type are dropped silently.
        if (context == null) {
            return;
        }
        prefs(context).edit().putString(KEY_TOKEN, token).putInt(KEY_LOGIN_TYPE, loginType).apply();
    }

    public static boolean isMobileSaved(Context context, String mobile) {
        // A null or empty mobile is never reported as saved, matching saveUser, which never stores
        // one.
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        JSONArray users = users(context);
        for (int i = 0; i < users.length(); i++) {
            if (mobile.equals(users.optJSONObject(i).optString("mobile"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * How many accounts are kept.
     */
    public static int getLoginCount(Context context) {
        return users(context).length();
    }

    /**
     * Puts the user first, replacing an entry of the same mobile number.
     */
    public static void saveUser(Context context, User user, int source) {
        // Users without a mobile are not kept, since the mobile is the key that removes duplicate
        // entries.
        if (user == null || TextUtils.isEmpty(user.mobile)) {
            return;
        }
        JSONArray users = users(context);
        JSONArray saved = new JSONArray();
        try {
            JSONObject entry = new JSONObject();
            entry.put("id", user.id);
            entry.put("mobile", user.mobile);
            entry.put("username", user.username);
            entry.put("avatarurl", user.avatarurl);
            entry.put("source", source);
            saved.put(entry);
            // Copies the older entries after the new one, skipping any with the same mobile: with
            // [m1, m2] stored and m2 saved again, the result is [new m2, m1]. The list has no size
            // limit.
            for (int i = 0; i < users.length(); i++) {
                JSONObject other = users.optJSONObject(i);
                if (!user.mobile.equals(other.optString("mobile"))) {
                    saved.put(other);
                }
            }
        } catch (JSONException e) {
            // A JSONException leaves the stored list unchanged.
            return;
        }
        prefs(context).edit().putString(KEY_USERS, saved.toString()).apply();
    }

    private static JSONArray users(Context context) {
        String json = prefs(context).getString(KEY_USERS, null);
        if (TextUtils.isEmpty(json)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
