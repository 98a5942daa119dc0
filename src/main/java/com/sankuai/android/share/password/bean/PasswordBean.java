/*
 * Plain data holder: a payload object wrapping one text string.
 */
package com.sankuai.android.share.password.bean;

public class PasswordBean {
    public Payload payload;

    public class Payload {
        public String text;
    }
}
