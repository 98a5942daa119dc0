/*
 * Adds an HTTP status code and a header list to DefaultResponse, which keeps the data and the
 * extra. Both added fields are set only in the constructor.
 */
package com.dianping.dataservice.http.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.HttpResponseInfo;
import com.dianping.dataservice.impl.DefaultResponse;

import java.util.List;

/**
 * Default implementation of {@code HttpResponseInfo}.
 */
public class HttpResponse extends DefaultResponse implements HttpResponseInfo {

    private int statusCode;
    private List<NameValuePair> headers;

    /**
     * Headers are kept by reference and are not copied.
     */
    public HttpResponse(int statusCode, Object data, List<NameValuePair> headers, Object extra) {
        super(data, extra);
        this.statusCode = statusCode;
        // Any later change to the caller's list shows through getHeaders.
        this.headers = headers;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        return headers;
    }
}
