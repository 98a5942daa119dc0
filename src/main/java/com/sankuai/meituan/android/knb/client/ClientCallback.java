package com.sankuai.meituan.android.knb.client;

/**
 * What the web container's client callbacks (page state and the like) have in common: the host
 * hands one to the container, which calls it back as the page goes on.
 */
public interface ClientCallback {
}
