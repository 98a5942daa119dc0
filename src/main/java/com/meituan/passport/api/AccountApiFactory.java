/*
 * Hands out one shared AccountApiFactory: the first getInstance call creates it and later calls
 * reuse it, while getApiClass names AccountApi as the interface the AbsApiFactory base builds.
 */
package com.meituan.passport.api;

/**
 * Supplies the AccountApi interface over the passport server's base URL.
 */
public class AccountApiFactory extends AbsApiFactory<AccountApi> {
    protected static AccountApiFactory instance;

    public static AccountApiFactory getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new AccountApiFactory();
        }
        return instance;
    }

    @Override // com.meituan.passport.api.AbsApiFactory
    protected Class<AccountApi> getApiClass() {
        return AccountApi.class;
    }
}
