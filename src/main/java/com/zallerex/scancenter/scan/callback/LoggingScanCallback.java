/*
 * Wraps a ScanResultCallback so that errors and final results are logged under the scan group
 * before being passed on unchanged. The event key is the group name plus "_module_sdk_ble_scan",
 * so "ride" gives "ride_module_sdk_ble_scan". Device-found and state-change events pass straight
 * through without logging, and in the logged cases the log event is sent before the delegate is
 * called.
 */
package com.zallerex.scancenter.scan.callback;

import com.meituan.android.common.sniffer.Sniffer;
import com.zallerex.scancenter.scan.data.BleDevice;

import java.util.List;

public class LoggingScanCallback implements ScanResultCallback {
    private ScanResultCallback delegate;
    /**
     * Module name taken from the ScanSetting, used as the prefix of each event key.
     */
    private String groupName;

    public LoggingScanCallback(ScanResultCallback delegate, String groupName) {
        this.delegate = delegate;
        this.groupName = groupName;
    }

    @Override
    public void onDeviceFound(BleDevice device) {
        delegate.onDeviceFound(device);
    }

    @Override
    public void onError(Exception e) {
        // The exception message becomes the event detail; if getMessage returns null, null is
        // passed on.
        Sniffer.logEvent("sdk_ble_scan_group", groupName + "_module_sdk_ble_scan",
                "scan_error", e.getMessage(), "");
        delegate.onError(e);
    }

    @Override
    public void onResults(List<BleDevice> deviceList) {
        // deviceList must not be null, since size() is called before the delegate sees it; an
        // empty list is logged as scan_result_empty.
        if (deviceList.size() > 0) {
            Sniffer.logEvent("sdk_ble_scan_group", groupName + "_module_sdk_ble_scan", "scan_success");
        } else {
            Sniffer.logEvent("sdk_ble_scan_group", groupName + "_module_sdk_ble_scan", "scan_result_empty", "", "");
        }
        delegate.onResults(deviceList);
    }

    @Override
    public void onScanStateChanged(boolean isScanning) {
        delegate.onScanStateChanged(isScanning);
    }
}
