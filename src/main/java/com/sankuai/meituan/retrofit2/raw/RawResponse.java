/*
 * Gives the three client factories one response shape; the OkHttp factories return a null body
 * when the client supplied none.
 */
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.List;

/**
 * What an HTTP client got back: the URL, the status, the headers and the body.
 */
public interface RawResponse {
    String url();

    int code();

    String reason();

    List<Header> headers();

    ResponseBody body();
}
