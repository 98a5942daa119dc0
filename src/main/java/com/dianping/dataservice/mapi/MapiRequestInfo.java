/*
 * Extends the HTTP request view with the body stream, the cache policy and the logging switch.
 */
package com.dianping.dataservice.mapi;

import com.dianping.dataservice.http.HttpRequestInfo;

import java.io.InputStream;

public interface MapiRequestInfo<T> extends HttpRequestInfo {

    InputStream getBody();

    CacheType getCacheType();

    boolean isLogDisabled();

}
