/*
 * Runs Bluetooth LE scans as a process-wide singleton and lets a short-lived pre-scan be reused.
 * doStartScan first asks handlePreScan whether the request can be answered from devices cached
 * during a pre-scan, or by joining or restarting a running pre-scan. Otherwise, and only from
 * STATE_IDLE, it prepares the shared scanCallback with the config and listener and starts the
 * adapter's LE scan. scanCallback then relays events to that listener, caching pre-scan devices
 * and feeding PreScanCallback waiters. When the scan finishes, it hands a BleMultiScanCallback the
 * result list, or, when isNeedConnect() holds, gives a BleSingleScanCallback the first device and
 * connects to it through BleClient.
 */
package com.meituan.mobike.ble.scan;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.meituan.mobike.ble.BleClient;
import com.meituan.mobike.ble.callback.BleMultiScanCallback;
import com.meituan.mobike.ble.callback.BleScanListener;
import com.meituan.mobike.ble.callback.BleSingleScanCallback;
import com.meituan.mobike.ble.data.BleDevice;
import com.meituan.mobike.ble.data.BleScanState;
import com.meituan.zallerex.ble.utils.BleLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleScanner {

    /**
     * Waiters attached to a running pre-scan. Each one gets every device found while pre-scanning,
     * and each is removed and told onPreScanEnd when a scan finishes.
     */
    private LinkedList<PreScanCallback> preScanCallbacks = new LinkedList<>();
    private static class SingletonHolder {
        private static final BleScanner INSTANCE = new BleScanner();
    }

    /**
     * Changed only by updateState and stopScan; a new platform scan starts only from STATE_IDLE.
     */
    private BleScanState state = BleScanState.STATE_IDLE;

    public static BleScanner getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean isPreScanning() {
        return state == BleScanState.STATE_PRE_SCANNING;
    }

    /**
     * Devices seen during a pre-scan, which later requests search for a MAC match. The list is
     * cleared when a scan starts and after a cache hit.
     */
    private ArrayList<BleDevice> cachedDevices = new ArrayList<>();

    /**
     * Shared platform scan callback; prepare() binds it to the current config and listener, and
     * each handler reads that listener back through getScanListener().
     */
    private BleScanCallback scanCallback = new BleScanCallback() {

        @Override
        public void onScanStarted(boolean success) {
            cachedDevices.clear();
            BleScanListener listener = scanCallback.getScanListener();
            if (listener != null) {
                listener.onScanStart(success);
            }
        }

        @Override
        public void onLeScan(BleDevice bleDevice) {
            // Only pre-scan results are cached and passed to the waiting pre-scan callbacks;
            // normal scans skip this step.
            if (isPreScanning()) {
                cachedDevices.add(bleDevice);
                for (PreScanCallback preScanCallback : preScanCallbacks) {
                    preScanCallback.onPreScanDevice(bleDevice);
                }
            }
            // isNeedConnect() picks which listener subtype to cast to, so the listener given to
            // prepare must be of the matching type.
            if (scanCallback.isNeedConnect()) {
                BleSingleScanCallback listener = (BleSingleScanCallback) scanCallback.getScanListener();
                if (listener != null) {
                    listener.onLeScan(bleDevice);
                }
            } else {
                BleMultiScanCallback listener = (BleMultiScanCallback) scanCallback.getScanListener();
                if (listener != null) {
                    listener.onLeScan(bleDevice);
                }
            }
        }

        @Override
        public void onScanning(final BleDevice bleDevice) {
            BleScanListener listener = scanCallback.getScanListener();
            if (listener != null) {
                listener.onDeviceFound(bleDevice);
            }
        }

        @Override
        public void onScanFinished(final List<BleDevice> scanResultList) {
            // The waiters are drained first, so each gets onPreScanEnd exactly once and none stays
            // attached into the next scan.
            while (preScanCallbacks.size() > 0) {
                preScanCallbacks.remove().onPreScanEnd();
            }
            if (scanCallback.isNeedConnect()) {
                final BleSingleScanCallback listener = (BleSingleScanCallback) scanCallback.getScanListener();
                // A null or empty result still reaches the single-scan listener, as
                // onSingleDeviceFound(null).
                if (scanResultList == null || scanResultList.size() < 1) {
                    if (listener != null) {
                        listener.onSingleDeviceFound(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onSingleDeviceFound(scanResultList.get(0));
                        
                        // Connects to the first result 100 ms later on the main looper, after
                        // onSingleDeviceFound has returned, passing the listener as the
                        // GattCallback.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BleClient.getInstance().connect(scanResultList.get(0), listener);
                            }
                        }, 100L);
                    }
                }
            } else {
                BleMultiScanCallback listener = (BleMultiScanCallback) scanCallback.getScanListener();
                if (listener != null) {
                    listener.onScanFinished(scanResultList);
                }
            }
        }
    };

    public void startScan(final BleScanRuleConfig config, final BleMultiScanCallback listener) {
        doStartScan(config, listener);
    }

    /**
     * Synchronized, so the state check and the start of the platform scan happen as one step for
     * each caller.
     */
    private synchronized void doStartScan(final BleScanRuleConfig config, final BleScanListener listener) {
        // A cache hit or a running pre-scan settles the request completely, so no new platform
        // scan is started.
        if (handlePreScan(config, listener)) {
            return;
        }

        BleLog.logError(config.isPreScan() ? "开始预扫描 " : "未命中 蓝牙预扫描 ");
        cachedDevices.clear();
        // Any active scan, pre-scan or normal, that handlePreScan did not absorb rejects the
        // request with onScanStart(false).
        if (state != BleScanState.STATE_IDLE) {
            BleLog.logWarn("scan action already exists, complete the previous scan action first");
            if (listener != null) {
                listener.onScanStart(false);
            }
            return;
        }

        scanCallback.prepare(config, listener);

        boolean success = BleClient.getInstance().getBluetoothAdapter().startLeScan(config.getServiceUuids(), scanCallback);
        updateState(config, success);

        scanCallback.notifyScanStarted(success);
    }

    /**
     * On success, the config's pre-scan flag chooses STATE_PRE_SCANNING or STATE_SCANNING; a
     * failed start returns the state to STATE_IDLE.
     */
    private void updateState(final BleScanRuleConfig config, boolean success) {
        if (success) {
            state = config.isPreScan() ? BleScanState.STATE_PRE_SCANNING : BleScanState.STATE_SCANNING;
        } else {
            state = BleScanState.STATE_IDLE;
        }
    }

    private void clearCache() {
        cachedDevices.clear();
    }

    /**
     * Returns true when the request is fully handled without a new scan starting now. The checks
     * run in order: an auto-connect config always falls through to a normal scan, then the cache
     * is searched, and only then is a running pre-scan consulted.
     */
    private boolean handlePreScan(final BleScanRuleConfig config, final BleScanListener listener) {
        BleLog.logError("preScanCheckBusinessSuccess +  " + config.toString());

        if (config.isAutoConnect()) {
            return false;
        }
        if (matchCachedDevice(config, listener)) {
            BleLog.logError("匹配到device 在cache中 ");
            clearCache();
            // A cache hit also ends any pre-scan still running.
            if (isPreScanning()) {
                stopScan();
            }
            return true;
        }
         else if (isPreScanning()) {
            BleLog.logError("正在预扫描中.... ");
            // A second pre-scan requested while one is running is refused with onScanStart(false).
            if (config.isPreScan()) {
                if (listener != null) {
                    listener.onScanStart(false);
                }
            } else {
                final BleScanRuleConfig lastConfig = scanCallback.getRuleConfig();
                // A normal request that arrives within 5 s of the running pre-scan's creation
                // joins that pre-scan instead of starting a scan. For example, a pre-scan created
                // 3 s ago is joined, while one created 6 s ago leads to a restart.
                if (lastConfig != null && lastConfig.isPreScanValid()) {
                    BleLog.logError("复用预扫描这次的扫描结果 ");
                    // lastConfig is a pre-scan config, because isPreScanValid requires that, so
                    // the state stays STATE_PRE_SCANNING.
                    updateState(lastConfig, true);
                    // Deliver the result of the running pre-scan to this listener once
                    final ArrayList<BleMultiScanCallback> listeners = new ArrayList<>();
                    // Only a BleMultiScanCallback can receive the joined result; any other
                    // listener type gets nothing from this waiter.
                    if (listener instanceof  BleMultiScanCallback) {
                        listeners.add((BleMultiScanCallback) listener);
                    }
                    preScanCallbacks.add(new PreScanCallback() {
                        @Override
                        public void onPreScanDevice(BleDevice bleDevice) {
                            // The first device whose MAC matches the new request is delivered as a
                            // one-element list. The listener list is then emptied, so later
                            // matches are ignored, and the pre-scan is stopped.
                            if (config.matchesDeviceMac(bleDevice.getMac())) {
                                if (config.isAutoConnect()) {
                                    throw new UnsupportedOperationException("now unsupport prescan for scanAndConnect");
                                }
                                if (!listeners.isEmpty()) {
                                    listeners.get(0).onScanFinished(Collections.singletonList(bleDevice));
                                    listeners.clear();
                                    BleScanner.getInstance().stopScan();
                                }
                            }
                        }

                        @Override
                        public void onPreScanEnd() {
                            // If the pre-scan ends with no match, the joined listener gets an
                            // empty list; if it was already answered, nothing happens.
                            if (!listeners.isEmpty()) {
                                listeners.get(0).onScanFinished(new ArrayList<BleDevice>());
                                listeners.clear();
                            }
                        }
                    });
                } else {
                    BleLog.logError("重启扫描 ");
                    // Stops the stale pre-scan, then retries this same request 200 ms later on the
                    // main looper, once stopScan has made the state idle.
                    if (isPreScanning()) {
                        stopScan();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BleScanner.getInstance().doStartScan(config, listener);
                            }
                        }, 200L);
                    }
                }
            }
            // Returns true even on the restart path, because the delayed retry now carries the
            // request.
            return true;
        }
        return false;
    }

    /**
     * Pre-scan requests never match the cache. Otherwise, if the listener is a
     * BleMultiScanCallback, the first cached device with the target MAC is passed through
     * setPreScanOrigin() and delivered as a one-element list.
     */
    private synchronized boolean matchCachedDevice(final BleScanRuleConfig config, BleScanListener listener) {
        if (config.isPreScan()) {
            return false;
        }
        for (BleDevice bleDevice : cachedDevices) {
            if (config.matchesDeviceMac(bleDevice.getMac()) && listener instanceof BleMultiScanCallback) {
                ((BleMultiScanCallback) listener).onScanFinished(Collections.singletonList(bleDevice.setPreScanOrigin()));
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the platform scan that uses the shared callback and sets the state to idle before
     * notifyScanStopped runs.
     */
    public synchronized void stopScan() {
        BleClient.getInstance().getBluetoothAdapter().stopLeScan(scanCallback);
        state = BleScanState.STATE_IDLE;
        scanCallback.notifyScanStopped();
    }

    /**
     * Implemented by the waiters that handlePreScan creates: onPreScanDevice is called for each
     * pre-scan device, and onPreScanEnd once when the scan finishes.
     */
    public interface PreScanCallback {
        void onPreScanEnd();
        void onPreScanDevice(BleDevice bleDevice);
    }
}
