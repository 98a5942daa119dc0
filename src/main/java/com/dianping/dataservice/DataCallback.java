/*
 * Typed by request and response, so implementations need no casts. A failure also delivers a
 * response.
 */
package com.dianping.dataservice;

/**
 * Receives the outcome of one request: finished with a response, or failed with the response that
 * tells why.
 */
public interface DataCallback<T extends Identifiable, R extends DataResponse> {
    void onRequestFinish(T request, R response);

    void onRequestFailed(T request, R response);
}
