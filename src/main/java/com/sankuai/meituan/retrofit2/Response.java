/*
 * Pairs a raw response with its converted body: the status accessors delegate to the raw response,
 * and isSuccessful applies the same 200–299 test that RealCall uses before converting.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

/**
 * The response to a call: the raw response's status, and the body converted to the method's type
 * when the status is 2xx.
 */
public final class Response<T> {
    private final RawResponse rawResponse;
    private final T body;

    Response(RawResponse rawResponse, T body) {
        this.rawResponse = rawResponse;
        this.body = body;
    }

    public String url() {
        return rawResponse.url();
    }

    public int code() {
        return rawResponse.code();
    }

    public String message() {
        return rawResponse.reason();
    }

    public boolean isSuccessful() {
        return code() >= 200 && code() < 300;
    }

    /** The converted body; null when the status is not 2xx. */
    public T body() {
        // Also null for a 2xx response without a body, and for a Void result type.
        return body;
    }
}
