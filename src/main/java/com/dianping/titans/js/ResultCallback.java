package com.dianping.titans.js;

/**
 * Where an app service sends the result of a page's call.
 */
public interface ResultCallback<T> {
    void successCallback(T result);

    void failCallback(T result);
}
