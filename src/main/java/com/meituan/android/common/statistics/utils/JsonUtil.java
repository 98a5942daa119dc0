/*
 * Converts between string-keyed maps and org.json JSONObject, and copies entries from one
 * JSONObject into another. Errors are caught and printed or logged through LogUtil, so callers get
 * null, a partial result or a partly updated target instead of an exception.
 */
package com.meituan.android.common.statistics.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonObject转换为Map，Map转换为JsonObject
 */

public class JsonUtil {

    public static JSONObject mapToJSONObject(Map<String, ? extends Object> map) {
        if (null == map) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            // A HashMap may hold a null key, which the JSONObject constructor rejects; removing it
            // changes the caller's own map. Other map types pass unchanged, and any failure leaves
            // null.
            if (map instanceof HashMap) {
                map.remove(null);
            }
            jsonObject = new JSONObject(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static String mapToJSONString(Map<String, ? extends Object> map) {
        JSONObject jsonObject = mapToJSONObject(map);
        return jsonObject != null ? jsonObject.toString() : null;
    }

    /**
     * Copies every top-level key from source into target, overwriting same-named keys, with values
     * shared rather than deep-copied. A failure midway stops the loop, and keys already written
     * stay in target.
     */
    public static void copyJSONObject(JSONObject target, JSONObject source) {
        if (target == null || source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        if (keys == null) {
            return;
        }
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                target.put(key, source.get(key));
            }
        } catch (Exception e) {
            LogUtil.e("statistics", "JsonUtil - copyJSONObject:" + e.getMessage(), e);
        }
    }

    /**
     * Builds a new HashMap of top-level entries only; nested JSONObject and JSONArray values stay
     * as JSON types. On a JSONException the entries read so far are returned.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<>();
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            LogUtil.e("statistics", "JsonUtil - jsonObjectToMap:" + e.getMessage(), e);
        }
        return map;
    }
}
