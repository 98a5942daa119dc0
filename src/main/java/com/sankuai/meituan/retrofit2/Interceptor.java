/*
 * Defines a chain-of-responsibility hook: each interceptor receives the chain and calls proceed,
 * possibly with a changed request, to continue.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * Sees each request of a call before it goes out, may change it, and passes it on along the chain.
 */
public interface Interceptor {
    RawResponse intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        RawResponse proceed(Request request) throws IOException;
    }
}
