// Stand-in for the web container's util (com.sankuai.meituan.android.knb.util): URL pieces.
package com.sankuai.meituan.android.knb.util;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class UrlUtils {

    /**
     * scheme://host[:port]/path, without query and fragment.
     */
    public static String getBaseUrl(Uri uri) {
        StringBuilder sb = new StringBuilder();
        if (uri.getScheme() != null) {
            sb.append(uri.getScheme()).append("://");
        }
        if (uri.getEncodedAuthority() != null) {
            sb.append(uri.getEncodedAuthority());
        }
        if (uri.getEncodedPath() != null) {
            sb.append(uri.getEncodedPath());
        }
        return sb.toString();
    }

    /**
     * A page's name: its host and path.
     */
    public static String getPageName(String url) {
        if (url == null) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        return (host == null ? "" : host) + (path == null ? "" : path);
    }

    /**
     * Whether url starts with one of the prefixes.
     */
    public static boolean matchesAny(String url, List<String> prefixes) {
        if (url == null || prefixes == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (prefix != null && !prefix.isEmpty() && url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The key a preloaded page is kept under: its URL without query and fragment.
     */
    public static String getPreloadKey(String url) {
        return url == null ? null : getBaseUrl(Uri.parse(url));
    }

    /**
     * Puts each query parameter of uri into bundle as a string; a parameter given twice keeps
     * its first value.
     */
    public static void putQueryParameters(Uri uri, Bundle bundle) {
        if (uri == null || bundle == null || uri.isOpaque()) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
    }
}
