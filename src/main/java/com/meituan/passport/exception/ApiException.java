/*
 * Carries the server's error fields next to the message, so handlers can branch on code and type.
 */
package com.meituan.passport.exception;

/**
 * An error answer of the passport server: its code, its message, the kind of error and any data
 * the answer carried.
 */
public class ApiException extends Exception {

    public final int code;
    public final String type;
    /**
     * Raw text of the answer's data, null when the three-argument constructor is used;
     * VerificationExceptionHandler parses it as JSON to look for a request_code.
     */
    public final String data;

    public ApiException(String message, int code, String type) {
        this(message, code, type, null);
    }

    public ApiException(String message, int code, String type, String data) {
        super(message);
        this.code = code;
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", type=" + type + ", message=" + getMessage() + ", data=" + data + "}";
    }
}
