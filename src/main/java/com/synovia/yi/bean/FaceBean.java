/*
 * A plain holder for one emoji entry, filled through its setters or from a JSON object.
 */
package com.synovia.yi.bean;

import org.json.JSONObject;

/**
 * One emoji of the face panel: its bracket code as typed (for example "[开心]") and the key that
 * names its picture under the assets' "xiao/" folder.
 */
public class FaceBean {
    private String code;
    private String key;

    public FaceBean() {
    }

    /**
     * A missing "code" or "key" member leaves that field null rather than empty, because null is
     * the fallback passed to optString.
     */
    public FaceBean(JSONObject object) {
        this.code = object.optString("code", null);
        this.key = object.optString("key", null);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
