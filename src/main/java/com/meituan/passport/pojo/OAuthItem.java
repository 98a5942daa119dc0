/*
 * Plain holder: the constructor sets type, name and imageRes, while telephoneRes, mobileRes and
 * listDrawable stay 0 or null until assigned directly through their public fields.
 */
package com.meituan.passport.pojo;

import android.graphics.drawable.Drawable;

/**
 * A third-party sign-in button: its type ("weixin", "qq", "same_account", "password_free", ...),
 * its name and its icons.
 */
public class OAuthItem {
    public String type;
    public String name;
    public int imageRes;
    public int telephoneRes;
    public int mobileRes;
    public Drawable listDrawable;

    public OAuthItem(String type, String name, int imageRes) {
        this.type = type;
        this.name = name;
        this.imageRes = imageRes;
    }
}
