/*
 * Keeps one UserApiFactory for the whole process, created by the first getInstance call, and tells
 * the AbsApiFactory base through getApiClass to build UserApi.
 */
package com.meituan.passport.api;

/**
 * Supplies the UserApi interface over the passport server's base URL.
 */
public class UserApiFactory extends AbsApiFactory<UserApi> {
    protected static UserApiFactory instance;

    public static UserApiFactory getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new UserApiFactory();
        }
        return instance;
    }

    @Override // com.meituan.passport.api.AbsApiFactory
    protected Class<UserApi> getApiClass() {
        return UserApi.class;
    }
}
