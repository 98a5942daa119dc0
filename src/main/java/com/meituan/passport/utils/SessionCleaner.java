/*
 * A stateless singleton whose clear() wipes every WebView cookie, session and persistent alike,
 * using the calls the running API level offers.
 */
package com.meituan.passport.utils;

import android.os.Build;
import android.webkit.CookieManager;

/**
 * Drops what the web pages kept of the previous user's session once another user signs in.
 */
public final class SessionCleaner {
    private static final SessionCleaner INSTANCE = new SessionCleaner();

    private SessionCleaner() {
    }

    public static SessionCleaner getInstance() {
        return INSTANCE;
    }

    public void clear() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, these calls take a callback; null means no result is reported.
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        }
    }
}
