/*
 * An interface only; each implementation decides how to react to either outcome.
 */
package com.dianping.sdk.pike;

/**
 * Result of one Pike request: the server's answer, or an error code below zero and its message.
 */
public interface PikeCallback {
    void onSuccess(String result);

    void onFailed(int code, String message);
}
