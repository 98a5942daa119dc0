/*
 * parse keeps the whole message as url and reads each field from a query parameter with Android's
 * Uri, which decodes percent-escapes. A missing parameter leaves its field null. argsJson is never
 * null, so args of "[1]" or "{bad" both give {} and handlers can read it without a check.
 */
package com.dianping.titans.js;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from the page, read from its message
 * {@code js://_?method=NAME&args=JSON&callbackId=ID&mode=MODE}. Missing or malformed args give an
 * empty argsJson.
 */
public class JsBean {
    public String url;
    public String method;
    public String args;
    public JSONObject argsJson;
    public String callbackId;
    public String mode;

    public static JsBean parse(String message) {
        JsBean bean = new JsBean();
        bean.url = message;
        Uri uri = Uri.parse(message);
        bean.method = uri.getQueryParameter("method");
        bean.args = uri.getQueryParameter("args");
        bean.callbackId = uri.getQueryParameter("callbackId");
        bean.mode = uri.getQueryParameter("mode");
        JSONObject json = null;
        if (!TextUtils.isEmpty(bean.args)) {
            try {
                json = new JSONObject(bean.args);
            } catch (JSONException ignored) {
            }
        }
        bean.argsJson = json == null ? new JSONObject() : json;
        return bean;
    }
}
