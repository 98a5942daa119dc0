/*
 * Shares one Bluetooth scan among any number of bike listeners through a process-wide singleton.
 * addCallback and removeCallback hold the engine's lock while they start the scan on the first
 * listener and stop it after the last; the scan callback parses each device and hands it to every
 * listener.
 */
package com.zallerex.blescanner.filter.impl;

import com.zallerex.android.app.AppContext;
import com.zallerex.blescanner.callback.Callback;
import com.zallerex.blescanner.data.BluetoothBikeDevice;
import com.zallerex.scancenter.BleScanner;
import com.zallerex.scancenter.scan.callback.ScanResultCallback;
import com.zallerex.scancenter.scan.data.BleDevice;
import com.zallerex.scancenter.scan.setting.ScanConfig;
import com.zallerex.scancenter.scan.setting.ScanSetting;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Scans for bike locks while anyone listens: the first callback starts a Bluetooth scan, each lock
 * found is handed to every callback, and the scan stops when the last callback is removed.
 */
public class FilterEngine {

    private static final FilterEngine INSTANCE = new FilterEngine();

    /**
     * Copy-on-write lets onDeviceFound iterate without the lock while listeners are added or
     * removed.
     */
    private final List<Callback<BluetoothBikeDevice>> callbacks = new CopyOnWriteArrayList<>();
    /**
     * The same setting object goes to both startScan and stopScan, so the stop refers to the scan
     * this engine began.
     */
    private final ScanSetting setting = new ScanSetting.Builder(new ScanConfig.Builder().setTimeout(0).build())
            .setTag("blescanner").build();
    /**
     * Guarded by the engine's monitor, since both the public methods and the scanner's callbacks
     * write it.
     */
    private boolean scanning;

    public static FilterEngine getInstance() {
        return INSTANCE;
    }

    public synchronized void addCallback(Callback<BluetoothBikeDevice> callback) {
        // A null or duplicate listener changes nothing and starts no scan.
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        if (!scanning) {
            scanning = true;
            BleScanner.startScan(AppContext.getInstance(), setting, scanCallback);
        }
    }

    public synchronized void removeCallback(Callback<BluetoothBikeDevice> callback) {
        // remove gives false for an unknown listener, so a second removal stops nothing.
        if (callback == null || !callbacks.remove(callback)) {
            return;
        }
        if (callbacks.isEmpty() && scanning) {
            scanning = false;
            BleScanner.stopScan(setting);
        }
    }

    private final ScanResultCallback scanCallback = new ScanResultCallback() {
        @Override
        public void onDeviceFound(BleDevice device) {
            BluetoothBikeDevice bike = BluetoothBikeDevice.parse(device.getMac(), device.getScanRecord(), device.getRssi());
            if (bike != null) {
                for (Callback<BluetoothBikeDevice> callback : callbacks) {
                    callback.onFound(bike);
                }
            }
        }

        @Override
        public void onResults(List<BleDevice> deviceList) {
            synchronized (FilterEngine.this) {
                // Results mark the scan as ended, so the next addCallback starts a new one while
                // current listeners get nothing until then.
                scanning = false;
            }
        }

        @Override
        public void onScanStateChanged(boolean isTrue) {
            synchronized (FilterEngine.this) {
                scanning = isTrue;
            }
        }

        @Override
        public void onError(Exception e) {
            Timber.w(e, "bike scan failed");
            synchronized (FilterEngine.this) {
                scanning = false;
            }
        }
    };
}
