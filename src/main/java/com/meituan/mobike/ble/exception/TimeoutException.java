/*
 * BleException subclass with the fixed code 100 and a fixed message; it takes no arguments.
 */
package com.meituan.mobike.ble.exception;

public class TimeoutException extends BleException {
    public TimeoutException() {
        super(100, "Timeout Exception Occurred!");
    }
}
