/*
 * Wraps one raw map that starts empty and only grows.
 */
package com.synovia.yiconnect.im.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details sent with a request for a human agent, as the "product" part of its extends.
 */
public class YIProductInfoConfig {
    private Map pExtends;

    public YIProductInfoConfig() {
        pExtends = new HashMap();
    }

    public Map getpExtends() {
        return pExtends;
    }

    /**
     * Merges into the existing map instead of replacing it, so earlier keys stay unless
     * overwritten; passing null makes putAll throw NullPointerException.
     */
    public void setpExtends(Map pExtends) {
        this.pExtends.putAll(pExtends);
    }
}
