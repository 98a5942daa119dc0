/*
 * BleException subclass built with the fixed code 102 and a description from the caller.
 */
package com.meituan.mobike.ble.exception;

public class OtherException extends BleException{
    public OtherException(String description) {
        super(102, description);
    }
}
