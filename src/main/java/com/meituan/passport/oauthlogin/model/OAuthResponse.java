/*
 * Public fields with no checks; OAuthLoginService passes all five to the login call as they are,
 * nulls included.
 */
package com.meituan.passport.oauthlogin.model;

/**
 * What a third-party authorization hands back: the platform type, its code or token and the
 * user's open id there.
 */
public class OAuthResponse {
    public String type;
    public String code;
    public String accessToken;
    public String openId;
    public String unionId;
}
