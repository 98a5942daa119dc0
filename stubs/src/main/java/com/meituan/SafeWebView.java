// Stand-in for the group's safe web view (no registry serves it): a WebView without the system's exposed JS interfaces.
package com.meituan;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that takes away the JavaScript interfaces older systems add on their own, so pages
 * can't reach them.
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }
}
