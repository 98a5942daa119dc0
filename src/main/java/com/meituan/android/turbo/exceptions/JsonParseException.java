/*
 * Wraps either a text reason or the writer's own exception as a checked failure of JSON writing.
 */
package com.meituan.android.turbo.exceptions;

/**
 * Thrown when an object can't be written as JSON: no converter for its class, or the writer failed.
 */
public class JsonParseException extends Exception {

    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
