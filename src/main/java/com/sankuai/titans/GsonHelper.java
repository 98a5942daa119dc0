/*
 * Holds one Gson built from a default GsonBuilder, created on the first getInstance call and then
 * reused, so RetrofitFactory's converter always gets the same instance.
 */
package com.sankuai.titans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class GsonHelper {
    private final GsonBuilder gsonBuilder;
    private final Gson gson;

    private static GsonHelper instance;

    private GsonHelper() {
        this.gsonBuilder = new GsonBuilder();
        this.gson = gsonBuilder.create();
    }

    public static GsonHelper getInstance() {
        if (instance == null) {
            instance = new GsonHelper();
        }

        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
