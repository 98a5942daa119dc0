/*
 * Mutable holder for OAuth authorization values such as app id, redirect URI, state, scope and the
 * returned code or error code. Each field is set and read independently through plain accessors,
 * with no validation or cross-field checks.
 */
package com.sankuai.meituan.oauth;

public class OAuthParams {

    private String appId;
    private int expiresIn;
    private String redirectUri;
    private String state;
    private String scope;
    private String userId;
    private String nonce;
    private String signature;

    private String code;
    /**
     * Starts as an empty string rather than null, so getResponseType returns "" until a setter
     * call.
     */
    private String responseType = "";
    /**
     * Defaults to "token" and has no accessor in this class.
     */
    private String tokenType = "token";
    /**
     * Stays 0 until setErrorCode is called.
     */
    private int errorCode;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * expiresIn, userId, nonce and signature can be set but have no getters here.
     */
    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
