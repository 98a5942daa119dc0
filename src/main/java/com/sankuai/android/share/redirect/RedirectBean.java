/*
 * Plain data holder: a payload object wrapping a single share URL string.
 */
package com.sankuai.android.share.redirect;

public class RedirectBean {
    public Payload payload;

    public class Payload {
        public String shareUrl;
    }
}
