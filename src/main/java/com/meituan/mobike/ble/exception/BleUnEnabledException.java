/*
 * BleException subclass built with the fixed code 103 and a description from the caller.
 */
package com.meituan.mobike.ble.exception;

public class BleUnEnabledException extends BleException {
    public BleUnEnabledException(String description) {
        super(103, description);
    }
}
