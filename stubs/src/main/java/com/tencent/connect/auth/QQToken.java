// Stand-in for the QQ sign-in SDK: the token of a QQ sign-in.
package com.tencent.connect.auth;

public class QQToken {
    private String appId;
    private String openId;
    private String accessToken;
    private int authSource;
    private long expireTimeInSecond;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAuthSource(int authSource) {
        this.authSource = authSource;
    }

    /**
     * Keeps the token and when it runs out: now plus the seconds given (0 when they don't parse).
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        expireTimeInSecond = System.currentTimeMillis() / 1000 + seconds;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getAuthSource() {
        return authSource;
    }

    public long getExpireTimeInSecond() {
        return expireTimeInSecond;
    }
}
