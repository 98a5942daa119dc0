/*
 * Starts and stops a scan for a given setting; startScan reports whether the start went through.
 */
package com.zallerex.scancenter.scan.api;

import com.zallerex.scancenter.scan.callback.ScanResultCallback;
import com.zallerex.scancenter.scan.setting.ScanSetting;

public interface ScanApi {
    boolean startScan(ScanSetting scanSetting, ScanResultCallback callback);
    void stopScan(ScanSetting scanSetting);
}
