/*
 * Hands out one shared OperatorApiFactory: the first getInstance call creates it and later calls
 * reuse it, while getApiClass names OperatorApi as the interface the AbsApiFactory base builds.
 */
package com.meituan.passport.api;

/**
 * Supplies the OperatorApi interface over the passport server's base URL.
 */
public class OperatorApiFactory extends AbsApiFactory<OperatorApi> {
    protected static OperatorApiFactory instance;

    public static OperatorApiFactory getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new OperatorApiFactory();
        }
        return instance;
    }

    @Override // com.meituan.passport.api.AbsApiFactory
    protected Class<OperatorApi> getApiClass() {
        return OperatorApi.class;
    }
}
