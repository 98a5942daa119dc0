/*
 * Builds a JSON string holding a state code, the server time from ServerTimeUtils, and the
 * caller's params. If building the JSON throws, it returns an empty string instead.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import org.json.JSONObject;

import com.dianping.base.push.pushservice.util.ServerTimeUtils;

public class StateJsonBuilder {
    private static final String logTag = "n";

    public synchronized static String buildStateJson(Context context, int state, JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            json.put("state", state);
            json.put("time", ServerTimeUtils.getServerTime(context));
            // With org.json, putting a null value removes the key, so null params leaves out the
            // "params" field.
            json.put("params", params);
            return json.toString();
        } catch (Exception e) {
            PushLog.error(logTag, e.toString());
            return "";
        }
    }
}
