/*
 * Carries the caller's errorCode as its code, with a fixed message.
 */
package com.zallerex.scancenter.scan.exception;

/**
 * 底层scan failed
 */
public class BleScanCallBackException extends BleScanException {
    public BleScanCallBackException(int errorCode) {
        super(errorCode, "scan error ");
    }
}
