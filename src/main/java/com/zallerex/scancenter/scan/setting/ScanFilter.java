/*
 * Turns a config's mac into a decision for each device: check returns a FilterResult whose flag
 * says whether the scan may stop, or null to skip the device.
 */
package com.zallerex.scancenter.scan.setting;

import android.text.TextUtils;

import com.zallerex.scancenter.scan.data.BleDevice;

/**
 * Tells which devices a scan request wants. With a mac, only that device matches, and finding it
 * ends the request; without one, every device matches.
 */
public class ScanFilter {

    private final String mac;

    public ScanFilter(String mac) {
        this.mac = mac;
    }

    /** The result for a device the request wants, or null for one it doesn't. */
    public FilterResult check(BleDevice device) {
        // A null or empty mac means there is no target: every device passes, but none stops the
        // scan.
        if (TextUtils.isEmpty(mac)) {
            return new FilterResult(false);
        }
        // The match ignores case, so "aa:bb" matches "AA:BB"; a device with a null mac never
        // matches here.
        if (mac.equalsIgnoreCase(device.getMac())) {
            return new FilterResult(true);
        }
        return null;
    }

    public static class FilterResult {
        public final boolean shouldStopScan;

        public FilterResult(boolean shouldStopScan) {
            this.shouldStopScan = shouldStopScan;
        }

        public boolean getShouldStopScan() {
            return shouldStopScan;
        }
    }
}
