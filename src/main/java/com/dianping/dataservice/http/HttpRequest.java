/*
 * An HTTP request value made of the name, a method, a body stream, a header list, a timeout and an
 * optional proxy, all set at construction with no setters. The five-argument constructor passes a
 * null proxy to the full constructor. The name acts as the request's identifier and, in mapi code,
 * as its URL.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.NamedItem;

import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

public class HttpRequest extends NamedItem implements HttpRequestInfo {

    private String method;
    private InputStream body;
    private List<NameValuePair> headers;
    private long timeout;
    private Proxy proxy;

    public HttpRequest(String name, String method, InputStream body, List<NameValuePair> headers, long timeout) {
        this(name, method, body, headers, timeout, null);
    }

    public HttpRequest(String name, String method, InputStream body, List<NameValuePair> headers, long timeout, Proxy proxy) {
        super(name);
        this.method = method;
        this.body = body;
        this.headers = headers;
        this.timeout = timeout;
        this.proxy = proxy;
    }

    @Override
    public String getMethod() {
        return method;
    }

    public InputStream getBody() {
        return body;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        // The method is put before the name, e.g. method GET and name /list print as "GET: /list".
        return method + ": " + super.toString();
    }
}
