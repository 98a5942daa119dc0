package com.zallerex.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * Each call creates a new Gson with default settings.
     */
    public static String toJson4(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * Logs the raw JSON string. Returns null on a parse error; a null or empty string also yields
     * null.
     */
    public static <T> T fromJson3(String str, Class<T> cls) {
        try {
            LogUtils.logMessage(str);
            Gson gson = new Gson();
            return gson.fromJson(str, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJson2(String str, Type type) {
        try {
            LogUtils.logMessage(str);
            Gson gson = new Gson();
            return gson.fromJson(str, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the string variants, this one does not log its input.
     */
    public static <T> T fromJson4(JsonElement jsonElement, Type type) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonElement, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
