/*
 * Serializes an array of JsonConvertible items. A null or empty input gives an empty JSONArray,
 * and null items are skipped, so the output can be shorter than the input.
 */
package com.dianping.titansmodel;

import org.json.JSONArray;

public class ModelJsonUtil {
    public static JSONArray toJsonArray(JsonConvertible[] jsonConvertibles) {
        JSONArray array = new JSONArray();
        if(jsonConvertibles == null || jsonConvertibles.length <= 0) {
            return array;
        }
        for(JsonConvertible item : jsonConvertibles) {
            if(item != null) {
                array.put(item.toJson());
            }
        }
        return array;
    }
}
