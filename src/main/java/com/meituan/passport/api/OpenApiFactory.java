/*
 * Keeps one OpenApiFactory for the whole process, created by the first getInstance call, and tells
 * the AbsApiFactory base through getApiClass to build OpenApi.
 */
package com.meituan.passport.api;

/**
 * Supplies the OpenApi interface over the passport server's base URL.
 */
public class OpenApiFactory extends AbsApiFactory<OpenApi> {
    protected static OpenApiFactory instance;

    public static OpenApiFactory getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new OpenApiFactory();
        }
        return instance;
    }

    @Override // com.meituan.passport.api.AbsApiFactory
    protected Class<OpenApi> getApiClass() {
        return OpenApi.class;
    }
}
