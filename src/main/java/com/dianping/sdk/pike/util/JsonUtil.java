/*
 * One shared Gson instance serves every call, which works because Gson is thread-safe. Errors from
 * fromJson reach the caller.
 */
package com.dianping.sdk.pike.util;

import com.google.gson.Gson;

/**
 * Packets go over the wire as Gson JSON, under their @SerializedName keys.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
