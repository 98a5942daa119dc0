/*
 * Error with code BLUETOOTH_DISALLOW that records whether the adapter was enabled and whether a
 * system scanner existed. hasScanner may be null and then prints as "null", so (false, null) gives
 * "BlueAdapter is enable =false   BleScanner = null".
 */
package com.zallerex.scancenter.scan.exception;

public class BleDisableScanError extends BleScanException {

    /**
     * 原因一:  手机蓝牙被禁用
     * 原因二:  无系统Scanner
     */
    public BleDisableScanError(boolean isAdapterEnabled, Boolean hasScanner) {
        super(BLUETOOTH_DISALLOW, String.format("BlueAdapter is enable =%s   BleScanner = %s", isAdapterEnabled, hasScanner != null ? hasScanner.toString() : "null"));
        this.isAdapterEnabled = isAdapterEnabled;
        this.hasScanner = hasScanner;
    }

    private boolean isAdapterEnabled;
    /**
     * Its initializer runs before the constructor body, so the value assigned in the constructor
     * is the one kept.
     */
    private Boolean hasScanner = null;
    public boolean isAdapterEnabled() {
        return isAdapterEnabled;
    }
    public Boolean getHasScanner() {
        return hasScanner;
    }
}
