/*
 * Unchecked base for scan errors, since it extends IllegalStateException, each holding an int code
 * beside its message. BleScanCallBackException passes any int through, so getCode can return
 * values outside these constants.
 */
package com.zallerex.scancenter.scan.exception;

public abstract class BleScanException extends IllegalStateException {
    public BleScanException(@ErrorCode int code, String message) {
        super(message);
        this.code = code;
    }


    public static final int FREQUENT = 1001;
    public static final int REPEATED = 1020;
    public static final int BLUETOOTH_DISALLOW = 1010;
    public static final int NO_LOCATION_PERMISSION = 1030;
    public static final int GPS_DISABLED = 1040;
    private int code;
    public int getCode() {
        return code;
    }
}
