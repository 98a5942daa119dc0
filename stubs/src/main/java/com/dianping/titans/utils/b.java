// Stand-in for the web container's cookie helper (com.dianping.titans.utils), which no registry
// serves: it hands a cookie to the WebView's cookie store.
package com.dianping.titans.utils;

import android.webkit.CookieManager;

import java.net.HttpCookie;

public final class b {
    private b() {
    }

    /**
     * Sets the cookie for the pages of its domain; a cookie that names no domain belongs to no
     * site, so it is not set.
     */
    public static void a(HttpCookie cookie) {
        String domain = cookie.getDomain();
        if (domain == null || domain.isEmpty()) {
            return;
        }
        String host = domain.startsWith(".") ? domain.substring(1) : domain;
        String value = cookie.getName() + "=" + cookie.getValue() + "; domain=" + domain
                + "; path=" + (cookie.getPath() == null ? "/" : cookie.getPath());
        CookieManager.getInstance().setCookie((cookie.getSecure() ? "https://" : "http://") + host, value);
    }
}
