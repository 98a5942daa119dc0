/*
 * A single-field bean; JsonCodec matches the lowercase member "uptoken" exactly.
 */
package com.synovia.yiconnect.im.bean;

/**
 * Upload token handed out by the server for media uploads.
 */
public class YIUploadTokenBean {
    private String uptoken;

    public String getUptoken() {
        return uptoken;
    }

    public void setUptoken(String uptoken) {
        this.uptoken = uptoken;
    }
}
