/*
 * A bean with getters and setters only; every field is a String, so nothing here validates or
 * converts the values.
 */
package com.synovia.yiconnect.im.bean;

/**
 * What the upload returns for a stored image: its key or path, size and width and height.
 */
public class YIImageInfoBean {
    private String key;
    private String url;
    private String size;
    /**
     * Through JsonCodec, a JSON number such as 640 arrives as "640", so parse it before doing
     * arithmetic.
     */
    private String w;
    private String h;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }
}
