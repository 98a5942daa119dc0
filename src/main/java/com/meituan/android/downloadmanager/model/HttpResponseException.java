/*
 * Keeps the HTTP status next to the message so callers can branch on the code.
 */
package com.meituan.android.downloadmanager.model;

/**
 * The download server answered with a status other than success.
 */
public class HttpResponseException extends Exception {
    /**
     * -1 when only a message was available.
     */
    private final int statusCode;

    public HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    /** Rebuilt from a message alone (as across the download service); the status is then unknown, -1. */
    public HttpResponseException(String message) {
        this(-1, message);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
