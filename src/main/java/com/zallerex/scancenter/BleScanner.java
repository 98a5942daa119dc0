/*
 * Static entry point for BLE scans in which both methods forward to one shared ScanController.
 * Every caller in the process therefore goes through the same check chain and the same frequency
 * record.
 */
package com.zallerex.scancenter;

import android.content.Context;

import com.zallerex.scancenter.scan.callback.ScanResultCallback;
import com.zallerex.scancenter.scan.setting.ScanSetting;

public class BleScanner {


    /**
     * Goes straight to the controller's stop, which skips the checks that startScan runs.
     */
    public static void stopScan(ScanSetting scanSetting) {
        ScannerHolder.scanner.stop(scanSetting);
    }

    public static void startScan(Context context, ScanSetting setting, ScanResultCallback callback) {
        ScannerHolder.scanner.scan(context, setting, callback);
    }


    /**
     * 静态内部类持有扫描控制器单例
     */
    private static class ScannerHolder {
        /**
         * Created when ScannerHolder is first touched, which is the first call to either method,
         * and class initialization runs it only once even with concurrent callers.
         */
        static final com.zallerex.scancenter.scan.ScanController scanner = com.zallerex.scancenter.scan.api.ScannerApi.createDefault().getScanController();
    }

}
