/*
 * Turns a tag map into a JSON string and reports one log built from the given fields through
 * Babel.reportLog, so Babel's init and sampling checks apply.
 */
package com.meituan.android.common.babel;

import com.meituan.android.common.kitefly.Log;

import java.util.Map;

import org.json.JSONObject;

public class BabelReporter {

    static String toJson(java.util.Map tags) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (tags != null) {
                for (Object o : tags.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    // Keys are cast to String; a non-String key throws ClassCastException, which
                    // is caught below and makes the result an empty string.
                    jsonObject.put((String) entry.getKey(), entry.getValue());
                }
            }
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static void logEvent(String product, String action, String category, Double value, Map<String, Object> tags, String logId, Map<String, Object> payload, Map<String, Object> apptag) {
        String tag = toJson(tags);
        // value is unboxed here, so it must not be null.
        Babel.reportLog((new Log.Builder("")).category(category).value(value.doubleValue()).product(product).action(action).tag(tag).logId(logId).payload(payload).appTag(apptag).build());
    }

}
