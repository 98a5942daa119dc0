package com.dianping.titans.js.jshandler;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.titans.js.JsHost;

/**
 * Lets calls through from pages loaded over http, https or from a file, and from a host that has
 * no URL yet; refuses calls with no host and calls from any other scheme (javascript:, data:,
 * content: ...).
 */
public class JsHandlerVerifyStrategyImpl implements JsHandlerVerifyStrategy {

    @Override
    public boolean verify(JsHandler jsHandler) {
        if (jsHandler == null) {
            return false;
        }
        JsHost host = jsHandler.jsHost();
        if (host == null) {
            return false;
        }
        String url = host.getUrl();
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }
}
