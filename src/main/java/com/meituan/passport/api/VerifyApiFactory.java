/*
 * Keeps one VerifyApiFactory for the whole process, created by the first getInstance call, and
 * tells the AbsApiFactory base through getApiClass to build VerifyApi.
 */
package com.meituan.passport.api;

/**
 * Supplies the VerifyApi interface over the passport server's base URL.
 */
public class VerifyApiFactory extends AbsApiFactory<VerifyApi> {
    protected static VerifyApiFactory instance;

    public static VerifyApiFactory getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new VerifyApiFactory();
        }
        return instance;
    }

    @Override // com.meituan.passport.api.AbsApiFactory
    protected Class<VerifyApi> getApiClass() {
        return VerifyApi.class;
    }
}
