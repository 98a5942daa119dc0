/*
 * Runs one shared Bluetooth LE scan for many ScanFilter subscribers and sends each device found to
 * the filters whose scan type matches. Filter changes, scan start and stop, and result dispatch
 * all run as blocks posted to one background handler thread, so the filter list and the per-type
 * counts change in order there. Adding a filter starts the scan; removing the last one schedules a
 * stop six seconds later, which a newly added filter cancels. When the adapter is missing or off,
 * every registered filter is notified and the list is emptied.
 */
package com.zallerex.blescanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zallerex.blescanner.data.ZallerexDataParser;
import com.zallerex.blescanner.data.ScanResult2;
import com.zallerex.blescanner.data.ScanType;
import com.zallerex.blescanner.data.SpikeDataParser;
import com.zallerex.blescanner.filter.ScanFilter;
import com.zallerex.blescanner.utils.SubjectHolder;
import com.zallerex.blesdk.common.BleLog;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BLE扫描中心类
 * 此类专门用于扫描BLE设备（单例）
 * 可以加入多个过滤器，满足多种要求
 */

public class BleScanCenter {

    /**
     * Holder idiom: the instance and its thread are created on the first getInstance call, and
     * class initialization ensures this happens only once.
     */
    private static class SingletonHolder {
        private static final BleScanCenter instance = new BleScanCenter();
    }

    public static BleScanCenter getInstance() {
        return SingletonHolder.instance;
    }

    private BleScanCenter() {
        // A daemon thread does not keep the process alive; its looper runs the posted blocks one
        // at a time in order.
        HandlerThread thread = new HandlerThread("BleScanCenter_Thread");
        thread.setDaemon(true);
        thread.start();

        // Field initializers, including handler = null below, run before the constructor body, so
        // this assignment is the value that stays.
        handler = new Handler(thread.getLooper());
    }

    private Handler handler = null;

    /**
     * Registered subscribers in insertion order; result dispatch walks them by index.
     */
    private List<ScanFilter> filters = new Vector<>();
    /**
     * Registered filters per ScanType; a type that is present as a key lets onDeviceFound accept
     * devices of that type and run its parser.
     */
    private Map<ScanType, Integer> scanCounts = new ConcurrentHashMap<>();
    /**
     * Set when startLeScan is called and cleared by stopScan or onBluetoothDisabled; onDeviceFound
     * drops callbacks while it is false.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);

    /**
     * Runs six seconds after the last filter is removed and stops the scan only if the list is
     * still empty.
     */
    private final Runnable delayedStop = () -> {
        if (filters.size() == 0) {
            stopScan();
        }
    };

    /**
     * 添加filter到管理器中
     * @param filter Filter
     */
    public void addFilter(final ScanFilter filter) {
        handler.post(() -> {
            if (filter == null) {
                return;
            }

            // If there is no adapter or Bluetooth is off, the new filter is not added; existing
            // filters are notified and cleared instead.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
                return;
            }

            // A duplicate is not counted again, which keeps counts in step with the list;
            // startScan still runs but does nothing while a scan is active.
            if (!filters.contains(filter)) {
                BleLog.log("!!!--BleScanCenter--添加filter(" + filter + ")!!!");
                SubjectHolder.getSubject().onNext("---添加filter( " + filter.getClass().getSimpleName() + ")");

                // Cancels a pending delayed stop from removeFilter, so a
                // newly added filter keeps the scan running.
                handler.removeCallbacks(delayedStop);

                updateScanCount(filter.getScanType(), true);
                filters.add(filter);
            }
            startScan();
        });
    }

    /**
     * 管理器移除filter。Filter数量为0时，6s后停止扫描
     * @param filter Filter
     */
    public void removeFilter(final ScanFilter filter) {
        handler.post(() -> {
            if (filter == null) {
                return;
            }

            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
                return;
            }

            // With no filters there is nothing to remove and no further delayed stop to schedule.
            if (filters.size() == 0) {
                return;
            }

            BleLog.log("!!!--BleScanCenter--移除filter(" + filter + ")!!!");
            SubjectHolder.getSubject().onNext("---移除filter( " + filter.getClass().getSimpleName() + ")");
            updateScanCount(filter.getScanType(), false);
            filters.remove(filter);
            if (filters.size() == 0) {
                BleLog.log("!!!---6s后停止扫描---!!!");
                SubjectHolder.getSubject().onNext("---6s后停止扫描---");
                // Only the stop is delayed; the radio keeps scanning meanwhile, but no filter
                // receives the results.
                handler.postDelayed(delayedStop, 6000);
            }
        });
    }

    /**
     * Re-checks the adapter because several paths call this. It notifies each filter, clears the
     * scanning flag without calling stopLeScan, and empties the list.
     */
    private void onBluetoothDisabled() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            for (ScanFilter filter : filters) {
                filter.onBluetoothDisabled();
            }
            scanning.set(false);
            filters.clear();
            BleLog.log("!!!---蓝牙未开启-或-蓝牙已关闭---!!!");
            SubjectHolder.getSubject().onNext("!!!---蓝牙未开启-或-蓝牙已关闭---!!!");
        }
    }

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * The platform callback hands each advertisement to the handler thread, so onDeviceFound runs
     * in order with filter changes.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, scanRecord) -> handler.post(() -> onDeviceFound(device, rssi, scanRecord));

    private void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!scanning.get()) {
            return;
        }

        if (device == null) {
            return;
        }

        // RSSI is in dBm and normally negative; positive readings are discarded.
        if (rssi > 0) {
            return;
        }

        if (scanRecord == null) {
            return;
        }

        String name = device.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // Type comes from the advertised name: "xBeacon" is SPIKE; "zallerex", any 6-character
        // name, or a 12-character name starting with "mb_" is ZALLEREX; anything else is DEFAULT.
        ScanType scanType = ScanType.DEFAULT;
        if ("xBeacon".equals(name)) {
            scanType = ScanType.SPIKE;
        } else if ("zallerex".equals(name)||name.length()==6||(name.startsWith("mb_")&&name.length()==12)) {
            scanType = ScanType.ZALLEREX;
        }

        // Devices whose type has no key are skipped, so DEFAULT devices pass only after a DEFAULT
        // filter has been added.
        if (!scanCounts.containsKey(scanType)) {
            return;
        }

        ScanResult2 result = new ScanResult2();
        result.name = name;
        result.address = device.getAddress();
        result.rssi = rssi;

        // Parsers run for every registered type, not only the device's own type, so with both
        // types active a SPIKE device also gets zallerexData parsed.
        if (scanCounts.containsKey(ScanType.ZALLEREX)) {
            result.zallerexData = ZallerexDataParser.parse(scanRecord,rssi);
        }
        if (scanCounts.containsKey(ScanType.SPIKE)) {
            result.spikeData = SpikeDataParser.parse(scanRecord,rssi,device.getName(), device.getAddress());
        }

        for (int i = 0, size = filters.size(); i < size; i++){
            if (!scanning.get()) {
                continue;
            }
            ScanFilter filter = filters.get(i);
            if (filter.getScanType() == scanType) {
                // A filter of the matching type receives the result only if its type's parser
                // returned data; DEFAULT filters always receive it.
                if (scanType == ScanType.ZALLEREX && result.zallerexData == null) {
                    continue;
                }
                if (scanType == ScanType.SPIKE && result.spikeData == null) {
                    continue;
                }
                filter.onScanResult(result);
            }
        }
    }

    /**
     * 启动扫描
     */
    private void startScan() {
        // Repeated addFilter calls start the platform scan at most once.
        if (scanning.get()) {
            return;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            onBluetoothDisabled();
            return;
        }

        BleLog.log("!!!---开始扫描---!!!");
        SubjectHolder.getSubject().onNext("---开始扫描---");
        bluetoothAdapter.startLeScan(scanCallback);
        scanning.set(true);
    }

    /**
     * 停止扫描
     */
    private void stopScan() {
        if (!scanning.get()) {
            return;
        }

        // Cleared before the adapter check, so onDeviceFound ignores late results even when
        // Bluetooth is already off.
        scanning.set(false);

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            onBluetoothDisabled();
            return;
        }

        BleLog.log("!!!---结束扫描---!!!");
        SubjectHolder.getSubject().onNext("---结束扫描--");
        bluetoothAdapter.stopLeScan(scanCallback);
    }

    /**
     * Two ZALLEREX adds give 2; two removals give 1, then 0, with the key kept at 0; only a third
     * removal deletes the key.
     */
    private void updateScanCount(ScanType scanType, boolean isAdd) {
        int count = 0;
        if (scanCounts.containsKey(scanType)) {
            count = scanCounts.get(scanType);
        }

        if (isAdd) {
            scanCounts.put(scanType, count + 1);
        } else {
            if (count > 0) {
                scanCounts.put(scanType, count - 1);
            } else {
                scanCounts.remove(scanType);
            }
        }
    }
}
