/*
 * A checked exception, so callers must catch or declare it; the code is fixed at construction, and
 * toString shows it together with the message.
 */
package com.synovia.yiconnect.im.common;

/**
 * Error reported by the IM SDK: a numeric code and a message.
 */
public class YIException extends Exception {
    private final int code;

    public YIException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "YIException{code=" + code + ", message=" + getMessage() + "}";
    }
}
