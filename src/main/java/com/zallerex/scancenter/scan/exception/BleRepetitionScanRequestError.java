/*
 * Error with code REPEATED and a fixed message about a duplicate scan setting.
 */
package com.zallerex.scancenter.scan.exception;

public class BleRepetitionScanRequestError extends BleScanException {
    public BleRepetitionScanRequestError() {
        super(REPEATED, "have the same scanSetting already ");
    }
}
