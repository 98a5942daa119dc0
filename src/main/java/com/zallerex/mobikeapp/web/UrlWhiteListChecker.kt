/*
 * Decides whether a URL may use the JS bridge by comparing its lowercased host against a list of
 * domain suffixes, using the built-in list unless another is passed. Every failure path answers
 * false, including any exception thrown while parsing.
 */
package com.zallerex.mobikeapp.web

import android.net.Uri
import android.text.TextUtils
import java.util.Arrays
import java.util.Locale

object UrlWhiteListChecker {
    private val JS_BRIDGE_WHITE_LIST = Arrays.asList(
        ".portal-a.example",
        ".portal-b.example",
        ".portal-c.example",
        ".portal-d.example",
        ".portal-e.example"
    )


    /**
     * Matching is by suffix with the leading dot, so "m.portal-a.example" passes, while the bare
     * "portal-a.example" and "xportal-a.example" do not.
     */
    fun isAllowedUrl(url: String, whiteList: List<String> = JS_BRIDGE_WHITE_LIST): Boolean {
        try {
            if (TextUtils.isEmpty(url) || whiteList.isEmpty()) {
                return false
            }
            //javascript:
            if (url.toLowerCase().startsWith("js://_") || url.toLowerCase().startsWith("javascript:")) {
                return false
            }
            val uri = Uri.parse(url)
            var host: String = uri.host ?: return false
            if (TextUtils.isEmpty(host)) {
                return false
            }
            // drop anything a malformed host carries after a slash or backslash
            var index = host.indexOf('/')
            if (index < 0) {
                index = host.indexOf('\\')
            }
            // A separator at index 0 is not cut, because cutting there would leave an empty host.
            if (index > 0) {
                host = host.substring(0, index)
            }
            host = host.toLowerCase(Locale.getDefault())
            for (white in whiteList) {
                if (host.endsWith(white)) {
                    return true
                }
            }

            return false
        } catch (t: Throwable) {
            return false
        }

    }
}
