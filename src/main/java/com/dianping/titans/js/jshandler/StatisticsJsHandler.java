/*
 * Passes the page's "data" string to the statistics library's JsToNative and returns its result
 * string under "data".
 */
package com.dianping.titans.js.jshandler;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.LogUtil;

import org.json.JSONObject;

public class StatisticsJsHandler extends BaseJsHandler {

    public static final String METHOD = "";

    @Override
    public void exec() {
        try {
            // A missing "data" argument becomes an empty string through optString.
            String data = Statistics.JsToNative(jsBean().argsJson.optString("data").toString());
            JSONObject jsResult = new JSONObject();
            jsResult.put("data", data);
            jsCallback(jsResult);
        } catch (Exception e) {
            if(e != null) {
                jsCallbackErrorMsg(e.getMessage());
                LogUtil.e("statistics", "StatisticsJsHandler - exec for jsToNative: " + e.getMessage(), e);
            }
        }
    }
}
