/*
 * Error with code NO_LOCATION_PERMISSION and a fixed message.
 */
package com.zallerex.scancenter.scan.exception;

/**
 * 缺少定位权限
 */
public class BleLocationPermissionError extends BleScanException {
    public BleLocationPermissionError() {
        super(NO_LOCATION_PERMISSION, "Android M 开始蓝牙扫描 需要定位权限");
    }
}
