/*
 * Runs one scan's device filtering and reporting. BleScanner drives its life cycle through
 * prepare, notifyScanStarted and notifyScanStopped, while the platform calls onLeScan with raw
 * results. Matching devices are kept once each by mac and reported on the main thread through the
 * abstract hooks. A stop by timeout, by auto-connect or from outside reports the collected list
 * exactly once. prepare must come before notifyScanStarted, which arms the timeout from the rule.
 */
package com.meituan.mobike.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.mobike.ble.callback.BleScanListener;
import com.meituan.mobike.ble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform scan callback of one scan: keeps the rule and listener of the scan, filters the
 * devices the adapter reports by the rule, and ends the scan at its timeout or at the first match
 * when the scan is to connect.
 */
public abstract class BleScanCallback implements BluetoothAdapter.LeScanCallback {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The devices matched in the current scan, one per mac; every access locks the list itself.
     */
    private final List<BleDevice> results = new ArrayList<>();
    private BleScanRuleConfig ruleConfig;
    private BleScanListener scanListener;
    /**
     * True only between a successful start and the first stop. While it is false, onLeScan drops
     * results and notifyScanStopped does nothing.
     */
    private boolean scanning;

    /**
     * Asks BleScanner to stop when the rule's timeout expires. It is posted with postDelayed, so
     * the timeout is in milliseconds.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            BleScanner.getInstance().stopScan();
        }
    };

    public abstract void onScanStarted(boolean success);

    public abstract void onLeScan(BleDevice bleDevice);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);

    void prepare(BleScanRuleConfig config, BleScanListener listener) {
        this.ruleConfig = config;
        this.scanListener = listener;
    }

    public BleScanRuleConfig getRuleConfig() {
        return ruleConfig;
    }

    public BleScanListener getScanListener() {
        return scanListener;
    }

    public boolean isNeedConnect() {
        return ruleConfig != null && ruleConfig.isAutoConnect();
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results that arrive before a successful start or after the stop are dropped.
        if (device == null || !scanning) {
            return;
        }
        // The timestamp is taken here on arrival, from the elapsed-realtime clock.
        final BleDevice bleDevice = new BleDevice(device, rssi, scanRecord, SystemClock.elapsedRealtimeNanos());
        if (!matches(bleDevice)) {
            return;
        }
        // A device seen again in the same scan is dropped by mac, so each is reported once even if
        // it advertises many times.
        synchronized (results) {
            for (BleDevice seen : results) {
                if (TextUtils.equals(seen.getMac(), bleDevice.getMac())) {
                    return;
                }
            }
            results.add(bleDevice);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // onLeScan is told before onScanning for every device, both on the main thread.
                onLeScan(bleDevice);
                onScanning(bleDevice);
                // When the rule asks to connect, the first matching device ends the scan; devices
                // already posted before the stop are still reported.
                if (isNeedConnect()) {
                    BleScanner.getInstance().stopScan();
                }
            }
        });
    }

    private boolean matches(BleDevice device) {
        if (ruleConfig == null) {
            return true;
        }
        // The mac rule is checked first; with a non-empty name list, a device must also match a
        // name.
        if (!ruleConfig.isDeviceMacEmpty() && !ruleConfig.matchesDeviceMac(device.getMac())) {
            return false;
        }
        if (!ruleConfig.isDeviceNamesEmpty()) {
            String name = device.getName();
            // With names required, a device that reports no name never matches.
            if (name == null) {
                return false;
            }
            for (String wanted : ruleConfig.getDeviceNames()) {
                // Fuzzy mode accepts any name containing a wanted entry, exact mode only an equal
                // one; for example, a wanted entry bike matches a device named mybike only when
                // fuzzy.
                if (ruleConfig.isFuzzy() ? name.contains(wanted) : name.equals(wanted)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /** Tells the listener whether the scan began, and sets the timeout of a scan that did. */
    void notifyScanStarted(final boolean success) {
        // Results are cleared, so a callback reused for a new scan starts empty.
        synchronized (results) {
            results.clear();
        }
        scanning = success;
        // Any timeout left over from an earlier start is cancelled before a new one is armed.
        mainHandler.removeCallbacks(timeout);
        // A timeout of 0 or less arms none, so the scan runs until it is stopped.
        if (success && ruleConfig != null && ruleConfig.getScanTimeOut() > 0) {
            mainHandler.postDelayed(timeout, ruleConfig.getScanTimeOut());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onScanStarted(success);
            }
        });
    }

    /** Ends the scan once: the listener gets the devices found so far. */
    void notifyScanStopped() {
        // The timeout is cancelled even when the scan is already stopped, so it cannot fire
        // afterwards.
        mainHandler.removeCallbacks(timeout);
        // The flag makes the stop happen once: a second stop, whether from the timeout, an
        // auto-connect or outside, finds scanning false and returns.
        if (!scanning) {
            return;
        }
        scanning = false;
        final List<BleDevice> found;
        synchronized (results) {
            // A copy is handed on, so onScanFinished gets a list that later scans cannot change.
            found = new ArrayList<>(results);
            results.clear();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onScanFinished(found);
            }
        });
    }
}
