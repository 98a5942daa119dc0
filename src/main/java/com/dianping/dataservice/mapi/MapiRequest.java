/*
 * A mapi request that adds a cache policy, a logging switch, a sampling rate and an optional
 * decoder to a plain HTTP request. The shorter constructors chain down to the full one, filling in
 * sampling rate 0, then a null decoder, then timeout 0. The get factory builds a GET with no body
 * and the given cache type. The post factory builds a cache-disabled POST whose body is a
 * MapiFormBody. Both factories pass null headers.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.Decoder;
import com.dianping.dataservice.http.HttpRequest;

import java.io.InputStream;
import java.util.List;

public class MapiRequest<T> extends HttpRequest implements MapiRequestInfo<T> {

    private CacheType cacheType;
    private Decoder<T> archive;
    private int samplingRate = 100;
    private boolean logDisabled;

    public MapiRequest(String url, String method, InputStream body, CacheType cacheType, boolean logDisabled, int samplingRate, List<NameValuePair> headers, long timeout, Decoder<T> archive) {
        super(url, method, body, headers, timeout);
        this.cacheType = cacheType;
        this.archive = archive;
        this.logDisabled = logDisabled;
        // The caller's sampling rate is kept only when logging is disabled; otherwise 100 is
        // stored. For example, logDisabled false with rate 20 stores 100.
        this.samplingRate = logDisabled ? samplingRate : 100;
    }

    public MapiRequest(String url, String method, InputStream body, CacheType cacheType, boolean logDisabled, List<NameValuePair> headers, long timeout, Decoder<T> archive) {
        this(url, method, body, cacheType, logDisabled, 0, headers, timeout, archive);
    }

    public MapiRequest(String url, String method, InputStream body, CacheType cacheType, boolean logDisabled, List<NameValuePair> headers, long timeout) {
        this(url, method, body, cacheType, logDisabled, headers, timeout, null);
    }

    public MapiRequest(String url, String method, InputStream body, CacheType cacheType, boolean logDisabled, List<NameValuePair> headers) {
        this(url, method, body, cacheType, logDisabled, headers, 0L);
    }

    public static MapiRequestInfo get(String url, CacheType cacheType) {
        return new MapiRequest<>(url, "GET", null, cacheType, false, null);
    }

    public static MapiRequestInfo post(String url, String... params) {
        return new MapiRequest<>(url, "POST", new MapiFormBody(params), CacheType.DISABLED, false, null);
    }

    public int getSamplingRate() {
        // This returns 0 whenever logging is disabled, so a rate stored in that case is never
        // returned. With logging on, the stored value is always 100, so the result is only ever 0
        // or 100.
        return isLogDisabled() ? 0 : samplingRate;
    }

    @Override
    public CacheType getCacheType() {
        return cacheType;
    }

    @Override
    public boolean isLogDisabled() {
        return logDisabled;
    }

}
