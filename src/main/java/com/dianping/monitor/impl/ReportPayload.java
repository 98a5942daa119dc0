/*
 * Holds one event's fields and serialize turns them into a compact JSON string keyed by the single
 * letters a to r. The tag and extra maps are added as nested objects only when non-null, and
 * toJson copies them while skipping null keys or values. Any exception while building, including a
 * null payload, yields an empty string.
 */
package com.dianping.monitor.impl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ReportPayload {
    String eventName;
    String eventType;

    String pageName;
    HashMap<String, String> tags;

    int value1;
    int value2;
    int value3;
    int value4;

    HashMap<String, String> extras;
    int value5;
    int value6;
    int value7;

    String field14;
    String field15;
    String field16;
    String field17;
    String field18;

    String timestamp;


    /**
     * JSONObject.put removes a key whose value is null, so null string fields such as pageName are
     * left out of the output.
     */
    public static String serialize(ReportPayload payload) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONObject obj = new JSONObject();
            obj.put("a", payload.eventName);
            obj.put("b", payload.eventType);
            obj.put("c", payload.timestamp);

            obj.put("d", payload.pageName);
            if (payload.tags != null) {
                obj.put("e", toJson(payload.tags));
            }

            obj.put("f", payload.value1);
            // The letters are not in field order: g holds value3 and h holds value2.
            obj.put("g", payload.value3);
            obj.put("h", payload.value2);
            obj.put("i", payload.value4);

            if (payload.extras != null) {
                obj.put("j", toJson(payload.extras));
            }

            // Likewise k holds value6 and l holds value5.
            obj.put("k", payload.value6);
            obj.put("l", payload.value5);
            obj.put("m", payload.value7);

            obj.put("n", payload.field14);
            obj.put("o", payload.field15);
            obj.put("p", payload.field16);
            obj.put("q", payload.field17);
            obj.put("r", payload.field18);

            // The text is appended only after every put succeeds, so a failure returns an empty
            // string rather than partial JSON.
            builder.append(obj.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Always returns an object, empty for a null or empty map; e.g. x=1 and y=null give just x=1.
     */
    private static JSONObject toJson(Map<String, String> tags) {
        JSONObject json = new JSONObject();
        if (tags == null || tags.isEmpty()) {
            return json;
        }
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
