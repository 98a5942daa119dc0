/*
 * Lazily builds one shared Retrofit Gson converter factory whose Gson parses ShareResponse bodies
 * through ShareResponseDeserializer.
 */
package com.sankuai.android.share.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public class GsonConverterProvider {

    private static Converter.Factory converterFactory;

    public static Converter.Factory getConverterFactory() {
        // The null check is repeated inside the class lock so that concurrent first callers do not
        // each create a factory.
        if (converterFactory == null) {
            synchronized (GsonConverterProvider.class) {
                if (converterFactory == null) {
                    converterFactory = GsonConverterFactory.create(createGson());
                }
            }
        }
        return converterFactory;
    }

    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // Registering this adapter sends every ShareResponse body through parseResponse instead of
        // Gson's field-by-field mapping.
        builder.registerTypeAdapter(ShareResponse.class, new ShareResponseDeserializer());
        return builder.create();
    }
}
