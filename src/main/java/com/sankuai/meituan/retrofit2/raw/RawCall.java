/*
 * Pairs one request with a blocking execute that returns the raw response; a Factory makes one
 * such call per request.
 */
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Request;

import java.io.IOException;

/**
 * One request sent over an HTTP client.
 */
public interface RawCall {
    RawResponse execute() throws IOException;

    /** Makes the raw calls of one HTTP client. */
    interface Factory {
        RawCall get(Request request);
    }
}
