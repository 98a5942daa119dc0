/*
 * Lazily builds one shared Gson that handles only @Expose fields; synchronized keeps concurrent
 * first calls from building two.
 */
package com.dianping.titans.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {
    private static Gson gson = null;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }

        return gson;

    }
}
