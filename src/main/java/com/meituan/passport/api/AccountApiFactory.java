package com.meituan.passport.api;

/**
 * Supplies the AccountApi interface and a base URL chosen by server type.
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

    @Override // com.meituan.passport.api.AbsApiFactory
    protected String getBaseUrl(int serverType) {
        switch (serverType) {
            case 2:
                return "https://passport.online.example/user/api/".replace("online", "st.staging").replace("https://", "http://");
            case 3:
                return "https://passport.online.example/user/api/".replace("online", "test.staging").replace("https://", "http://");
            default:
                return "https://passport.online.example/user/api/";
        }
    }
}
