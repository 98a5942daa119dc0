/*
 * Returns NetworkClock's current time in milliseconds to the script as "timestamp".
 */
package com.dianping.titans.js.jshandler;

import com.meituan.android.time.NetworkClock;

import org.json.JSONObject;

public class GetNetworkTimeJsHandler extends BaseJsHandler {
    public void exec() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", NetworkClock.currentTimeMillis());
        } catch (Exception e) {
        }
        jsCallback(jsonObject);
    }
}
