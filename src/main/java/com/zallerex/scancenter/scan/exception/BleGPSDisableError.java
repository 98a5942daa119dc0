/*
 * Error with code GPS_DISABLED and a fixed message.
 */
package com.zallerex.scancenter.scan.exception;

/**
 * GPS未开启
 */
public class BleGPSDisableError extends BleScanException {
    public BleGPSDisableError() {
        super(GPS_DISABLED, "Android N 开始蓝牙扫描 需要GPS 开启");
    }
}
