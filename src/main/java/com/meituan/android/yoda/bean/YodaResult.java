/*
 * Turns the service's JSON text into a status, a data map and an error. Nested objects become
 * printable maps and arrays become lists at every depth, so callers check contents with instanceof
 * Map or List and never touch org.json types.
 */
package com.meituan.android.yoda.bean;

import com.meituan.android.yoda.retrofit.Error;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An answer of the verification service: {"status": 1, "data": {...}} when it went through,
 * else {"status": 0, "error": {"code", "message", "requestCode"}}. Numbers in data stay whole
 * numbers where they are; an object inside data prints as its JSON.
 */
public class YodaResult {

    /**
     * optInt gives 0 when "status" is missing, the same as a failed answer.
     */
    public int status;
    public HashMap<String, Object> data;
    public Error error;

    public static YodaResult parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        YodaResult result = new YodaResult();
        result.status = object.optInt("status");
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            // Data that is absent or not an object leaves the map null, which DiagramInfo.parse
            // treats as no data.
            result.data = toMap(data);
        }
        JSONObject error = object.optJSONObject("error");
        if (error != null) {
            // A missing message stays null instead of an empty string; a missing code reads as 0.
            result.error = new Error(error.optInt("code"), error.optString("message", null));
            result.error.requestCode = error.optString("requestCode", null);
        }
        return result;
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new JsonMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get on a key the iterator has just produced always succeeds.
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSON null becomes a Java null, so a map value or list element may be null.
        return value == JSONObject.NULL ? null : value;
    }

    /** A JSON object of the data, which prints as JSON. */
    static final class JsonMap extends HashMap<String, Object> {
        @Override
        public String toString() {
            // Printing as JSON lets nested data show as {"k":...} inside the outer toString.
            return new JSONObject(this).toString();
        }
    }

    @Override
    public String toString() {
        return "YodaResult{status=" + status + ", data=" + data + ", error=" + error + "}";
    }
}
