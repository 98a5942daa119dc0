/*
 * Static helpers over one private SharedPreferences file. save writes the token, user id and a
 * timestamp together, and the getters read them back with null and 0 as defaults. encode and
 * decode are an independent Base64 pair over UTF-8.
 */
package com.meituan.passport.sso;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.meituan.passport.pojo.User;

import java.nio.charset.Charset;

/**
 * The single-sign-on token shared with the passport's other screens: the token, its user and
 * when it was last written. Mobile numbers kept beside it are stored encoded.
 */
public final class SsoStorage {
    private static final String PREFS = "passport_sso";
    private static final String KEY_TOKEN = "sso_token";
    private static final String KEY_USER_ID = "sso_user_id";
    private static final String KEY_UPDATE_TIME = "sso_token_update_time";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private SsoStorage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A null user writes nothing and leaves the kept token as it was.
     */
    public static void save(Context context, User user) {
        if (user != null) {
            save(context, user.token, user.id);
        }
    }

    /**
     * Keeps the token and its user and stamps the time of this write.
     */
    public static void save(Context context, String token, long userId) {
        // One editor commits all three keys together; apply writes to disk in the background,
        // while reads in this process see the new values at once.
        prefs(context).edit().putString(KEY_TOKEN, token).putLong(KEY_USER_ID, userId)
                .putLong(KEY_UPDATE_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * The token kept, null when none was saved.
     */
    public static String getSsoToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    /**
     * When the token was last saved, in milliseconds; 0 when never.
     */
    public static long getTokenUpdateTime(Context context) {
        return prefs(context).getLong(KEY_UPDATE_TIME, 0);
    }

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        // NO_WRAP keeps the result on one line; for example, "ab" becomes "YWI=". A null value
        // gives "", which decode turns back into "" rather than null.
        return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
    }

    /**
     * The value {@link #encode} was given; an empty or malformed value decodes to "".
     */
    public static String decode(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        // Decodes with the same flag and charset as encode, so encoding and then decoding returns
        // the original text.
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
