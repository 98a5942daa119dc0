/*
 * Converts between objects and JSON with Gson, creating a new Gson on every call. The three
 * fromJson overloads catch any exception, print its stack trace and return null. A null result
 * therefore means either a failed parse or JSON that Gson maps to null. The two String overloads
 * also log the raw input first.
 */
package com.zallerex.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class JsonUtils {

    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            LogUtils.logMessage(json);
            Gson gson = new Gson();
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Taking a Type allows generic targets, such as a list of a model class.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            LogUtils.logMessage(json);
            Gson gson = new Gson();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJson(JsonElement jsonElement, Type type) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonElement, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
