/*
 * Carries a failure's code and description as a plain value. It is Serializable but not a
 * Throwable, so it is handed to callbacks such as onFailure rather than thrown.
 */
package com.meituan.mobike.ble.exception;

import java.io.Serializable;

/**
 * A failed Bluetooth operation: a numeric code telling the kind of failure and a description.
 */
public abstract class BleException implements Serializable {

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the same text as getDescription, under the name Throwable uses.
     */
    public String getMessage() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
