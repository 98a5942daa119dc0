/*
 * Chain step that requires ACCESS_FINE_LOCATION, as judged by ScanCheckUtils.hasPermission.
 * Without it the callback gets onScanStateChanged(false) and then BleLocationPermissionError, and
 * later handlers, including the one that starts the scan, never run.
 */
package com.zallerex.scancenter.scan.chain;

import com.zallerex.scancenter.scan.exception.BleLocationPermissionError;
import com.zallerex.scancenter.scan.util.ScanCheckUtils;

public class LocationPermissionHandler implements ScanHandler {
    @Override
    public boolean handle(ScanChain chain) {
        if (ScanCheckUtils.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, chain.getContext())) {
            return chain.proceed();
        }
        chain.getCallback().onScanStateChanged(false);
        chain.getCallback().onError(new BleLocationPermissionError());
        return false;
    }
}
