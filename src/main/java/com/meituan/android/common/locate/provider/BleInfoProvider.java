/*
 * Collects nearby Bluetooth LE advertisements into two bounded, time-limited lists: iBeacon frames
 * as BeaconInfo, and other devices whose names pass a filter as BluetoothDeviceInfo. One instance
 * from getInstance sets up the platform scan callbacks, while start and stop switch scanning on or
 * off on BackgroundExecutor and also start or stop a repeating task that prunes both lists. Each
 * callback hands raw scan records to TaskExecutor, where parseScanResult picks the beacon or
 * plain-device path and merges the result into its list under that list's own monitor. Readers
 * either take pruned copies or write the lists into a caller's JSON object. closeScan and openScan
 * toggle a static flag that start checks.
 */
package com.meituan.android.common.locate.provider;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.common.locate.reporter.LocatePrefs;
import com.meituan.android.common.locate.util.BackgroundExecutor;
import com.meituan.android.common.locate.util.ByteParser;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.RepeatingTaskRunner;
import com.meituan.android.common.locate.util.TaskExecutor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleInfoProvider {
    /**
     * The single provider built by getInstance; later calls return it whatever Context they pass.
     */
    private static BleInfoProvider instance;
    /**
     * Age limit in milliseconds: older entries are pruned or left out of JSON. It is also passed
     * once, as an int, to the prune task's interval when the provider is built, so later changes
     * do not alter that interval.
     */
    public static volatile int maxAgeMillis = 25000;
    /**
     * Cap on each list's size; once a list holds this many entries, the add methods return at once
     * until pruning frees room.
     */
    public static volatile int maxEntries = 25;
    /**
     * Name tokens separated by '#', which isAllowedName checks with a plain substring test against
     * this whole string.
     */
    public static String allowedNames = "zallerex#mb_#QJB2#XTraB0#NLB15#HB#MB#ofo#iLock#NokeLock";
    /**
     * Cleared by closeScan and set by openScan; while it is false, start reports success but
     * schedules nothing.
     */
    private static volatile boolean bleEnabled = true;
    private SharedPreferences prefs;
    /**
     * Beacons in first-seen order, guarded by synchronizing on the list itself.
     */
    private LinkedList<BeaconInfo> beacons = new LinkedList<>();
    /**
     * Non-beacon devices in first-seen order, guarded by synchronizing on the list itself.
     */
    private LinkedList<BluetoothDeviceInfo> bles = new LinkedList<>();
    private BluetoothAdapter adapter;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCallback scanCallback;
    private ScanSettings scanSettings;
    private BluetoothLeScanner scanner;
    // time of the first received scan result
    private long firstGetTime = 0;

    /**
     * Prunes both lists on a fixed period; started by start and stopped by stop, both from the
     * background thread.
     */
    RepeatingTaskRunner updateTask = new RepeatingTaskRunner()
            .setTask(new Runnable() {
                @Override
                public void run() {
                    updateBeacons();
                    updateBles();
                }
            })
            .setInterval(maxAgeMillis);

    /**
     * Sets up whichever scan path the platform level allows: the legacy callback from API 18 and
     * the batching scanner from API 21. A failure while creating either is only logged, leaving
     * that field null.
     */
    @SuppressLint("NewApi")
    private BleInfoProvider(Context context) {
        prefs = LocatePrefs.getPrefs(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            try {
                adapter = mBluetoothManager.getAdapter();
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
            try {
                // Legacy path: each advertisement is logged under the provider's lock, then parsed
                // away from the Bluetooth callback thread on TaskExecutor.
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        synchronized (lock) {
                            LogUtils.d("ble scan result: " + device);
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    parseScanResult(device, rssi, scanRecord);
                                }
                            });
                        }
                    }
                };
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }

        // Android 5.0 or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                scanCallback = new ScanCallback() {
                    // Only every other batch is processed.
                    int toggle = 0;

                    @SuppressLint("NewApi")
                    @Override
                    public void onBatchScanResults(final List<ScanResult> results) {
                        // The results are copied before the toggle check, so the posted task owns
                        // its own list. Starting from 0, the first batch sets toggle to 1 and is
                        // parsed, the second sets it back to 0 and returns, the third is parsed,
                        // and so on.
                        synchronized (lock) {
                            CopyOnWriteArrayList<ScanResult> residualResults = new CopyOnWriteArrayList<>();
                            for (ScanResult result : results) {
                                residualResults.add(result);
                            }
                            toggle = (toggle + 1) % 2;
                            if (0 == toggle) return;

                            // Batches are parsed only when the legacy callback was also created.
                            if (null == leScanCallback) return;

                            if (null == residualResults || 0 == residualResults.size()) return;

                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.d("BLEInfoProvider onBatchScanResults" + residualResults.size());
                                    for (ScanResult result : residualResults) {
                                        // Each ScanResult goes to the same parser as the legacy
                                        // path, using its device, RSSI and raw record bytes.
                                        parseScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                                    }
                                }
                            });
                        }
                    }
                };
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Balanced mode with a 25000 ms report delay, so results arrive as batches through
            // onBatchScanResults; the delay equals the default maxAgeMillis.
            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).setReportDelay(25000L).build();
            if (adapter != null) {
                // The scanner is fetched only when an adapter exists; start and stop skip the API
                // 21 path while it is null.
                scanner = adapter.getBluetoothLeScanner();
            }
        }
    }

    /**
     * Callbacks synchronize on the provider itself. As a field initializer, this is assigned
     * before the constructor body runs. The two lists are guarded separately by their own
     * monitors.
     */
    final Object lock = this;

    /**
     * Returns null for a null Context; otherwise builds the provider on the first call and caches
     * it in the static field.
     */
    public static BleInfoProvider getInstance(Context context) {
        if (context == null) {
            LogUtils.d("init bleinfo provider failed, context is null");
            return null;
        }
        if (instance == null) {
            synchronized (BleInfoProvider.class) {
                instance = new BleInfoProvider(context);
                LogUtils.d("ble provider init");
            }
        }
        return instance;
    }

    /**
     * Runs on TaskExecutor. It looks for the iBeacon marker bytes 0x02 0x15 at start+2 and
     * start+3, for start from 2 to 5, and stops early when the record is too short. For example,
     * with the marker at bytes 7 and 8, the loop stops at start 5, which parseBeacon then uses as
     * its base offset. Records without the marker go to the plain-device path, and any exception
     * from either path is logged and drops the record.
     */
    private void parseScanResult(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Only the first parsed record sets this timestamp; nothing here resets it.
        if (0 == firstGetTime) {
            firstGetTime = System.currentTimeMillis();
            LogUtils.d("BLEInfoProvider firstGetTime : " + firstGetTime);
        }
        boolean isBeacon = false;
        int start = 2;
        try {
            for (start = 2; start <= 5; start++) {
                if (start + 3 >= scanRecord.length)
                    break;
                // iBeacon prefix: 0x02 0x15
                if (((scanRecord[start + 2]) & 0xFF) == 2
                        && (scanRecord[start + 3] & 0xFF) == 0x15) {
                    isBeacon = true;
                    break;
                }
            }

            if (!isBeacon) {
                parseBle(device, rssi, scanRecord);
                return;
            }

            parseBeacon(device, rssi, scanRecord, start);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    private void parseBeacon(BluetoothDevice device, int rssi, byte[] scanRecord, int start) {
        // Reads bytes up to start+24, so a record must be at least start+25 bytes long; with start
        // 5 that is 30 bytes.
        if (start + 23 + 1 >= scanRecord.length) {
            LogUtils.d("BLEInfoProvider beacon byte is too short,start" + start + "size" + scanRecord.length);
            return;
        }
        byte[] uuidBytes = new byte[16];
        // The UUID is the 16 bytes right after the marker, formatted as hex in 8-4-4-4-12 groups.
        System.arraycopy(scanRecord, start + 4, uuidBytes, 0, 16);
        String hexString = ByteParser.toHexString(uuidBytes);

        StringBuilder sb = new StringBuilder();
        sb.append(hexString.substring(0, 8));
        sb.append("-");
        sb.append(hexString.substring(8, 12));
        sb.append("-");
        sb.append(hexString.substring(12, 16));
        sb.append("-");
        sb.append(hexString.substring(16, 20));
        sb.append("-");
        sb.append(hexString.substring(20, 32));
        String uuid = sb.toString();

        // Major and minor are each built by ByteParser from two bytes. Tx power is the single
        // signed byte after them, so it ranges from -128 to 127.
        int major = ByteParser.bytesToInt(scanRecord[start + 20], scanRecord[start + 21]);
        int minor = ByteParser.bytesToInt(scanRecord[start + 22], scanRecord[start + 23]);
        int txpower = (scanRecord[start + 24]);
        // The sender's MAC is stored only when the beacon is new; later matches ignore it.
        addOrUpdateBeacon(device.getAddress(),uuid,major,minor,txpower,rssi);
    }

    /**
     * Only a device with a non-empty name accepted by isAllowedName is parsed, and nothing is
     * stored if BluetoothDeviceInfo.parse returns null. A stored entry gets the current time, the
     * name and the MAC before merging.
     */
    private void parseBle(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if(null == device){
            LogUtils.d("parse ble data return, device is null");
            return;
        }
        String addr = device.getAddress();
        String name = device.getName();
        BluetoothDeviceInfo info = null;
        if (!TextUtils.isEmpty(name) && isAllowedName(name)) {
            info = BluetoothDeviceInfo.parse(scanRecord, rssi);
        }
        final long updateTime = System.currentTimeMillis();
        if(null != info){
            info.updateTime = updateTime;
            info.name = name;
            info.mac = addr;
        }
        if (null != info) {
            LogUtils.d("ble info: " + info.name + ":" + info.mac + ":" + info.localName);
            addOrUpdateBle(info);
        }
    }

    /**
     * A name that starts with HB after trimming is reduced to HB, and one that starts with mb_ is
     * reduced to mb_. The result is then tested as a substring of allowedNames; for example, a
     * name of HB1234 becomes HB, which the list contains, so it is accepted.
     */
    private boolean isAllowedName(String name) {
        LogUtils.d("collector blename is : " + name);
        String allowedName = name;
        if (name.trim().startsWith("HB")) {
            allowedName = "HB";
        } else if (name.startsWith("mb_")) {
            allowedName = "mb_";
        }
        boolean result;
        if (allowedNames.contains(allowedName)) {
            LogUtils.d("allow collect this one : " + name);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns false without an adapter or when the is_enable_ble_scan preference is false; a
     * failure while reading preferences also counts as false. Otherwise it returns true at once
     * and starts scanning later on BackgroundExecutor, so true does not mean a scan is already
     * running.
     */
    public boolean start() {
        if (adapter == null) {
            return false;
        }
        boolean isActive = false;
        try {
            if (prefs == null) {
                // Falls back to ContextHolder's Context when no preferences were loaded at
                // construction.
                prefs = LocatePrefs.getPrefs(ContextHolder.getContext());
            }
            isActive = prefs.getBoolean("is_enable_ble_scan", true);
        } catch (Exception e) {
            LogUtils.log(e);
        }
        if (!isActive) {
            LogUtils.d("allow open ble scan: " + isActive);
            return false;
        }
        // closeScan cleared the flag, so nothing is started, but the call still reports success.
        if (!bleEnabled) {
            LogUtils.d("ble is working ");
            return true;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // API 21 and up uses the batching scanner with no filters, and API 18 to 20 uses
                // the legacy callback. Below 18 no scan starts, though the prune task still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        if (null != scanner) {
                            scanner.startScan(null, scanSettings, scanCallback);
                            LogUtils.d("start ble scan");
                        }
                    } catch (Throwable e) {
                        LogUtils.log(getClass(), e);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        adapter.startLeScan(leScanCallback);
                        LogUtils.d("start ble scan");
                    } catch (Throwable e) {
                        LogUtils.log(getClass(), e);
                    }
                }
                updateTask.start();
            }
        });
        return true;
    }

    /**
     * Mirrors start: returns false only without an adapter, and the scan and prune task are
     * stopped later on BackgroundExecutor.
     */
    public boolean stop() {
        if (adapter == null) {
            return false;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        if (null != scanner) {
                            scanner.stopScan(scanCallback);
                            LogUtils.d("stop ble scan");
                        }
                    } catch (Throwable e) {
                        LogUtils.log(getClass(), e);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        adapter.stopLeScan(leScanCallback);
                        LogUtils.d("stop ble scan");
                    } catch (Throwable e) {
                        LogUtils.log(getClass(), e);
                    }
                }
                updateTask.stop();
            }
        });
        return true;
    }

    /**
     * Prunes stale beacons first, then returns new BeaconInfo copies, so callers cannot change the
     * stored entries.
     */
    public List<BeaconInfo> getBeacons() {
        updateBeacons();
        synchronized (beacons) {
            List<BeaconInfo> list = new CopyOnWriteArrayList<>();
            for (BeaconInfo b : beacons) {
                list.add(new BeaconInfo(b));
            }
            return list;
        }
    }

    /**
     * Same pattern as getBeacons, with each entry built by BluetoothDeviceInfo's copy constructor.
     */
    public List<BluetoothDeviceInfo> getBles() {
        updateBles();
        List<BluetoothDeviceInfo> list = new CopyOnWriteArrayList<>();
        synchronized (bles) {
            for (BluetoothDeviceInfo b : bles) {
                list.add(new BluetoothDeviceInfo(b));
            }
        }
        return list;
    }

    /**
     * Does not prune first, so entries the prune task has not yet removed are written too. Returns
     * false only when the list is empty; a failed put is logged and still returns true.
     */
    public boolean fillBles(JSONObject json) {
        if(bles.size()==0){
            return false;
        }
        JSONArray arr = new JSONArray();
        synchronized (bles) {
            for (BluetoothDeviceInfo b : bles) {
                JSONObject j = b.toJson();
                LogUtils.d(b.toString());
                arr.put(j);
            }
        }
        try {
            json.put("bles", arr);
        } catch (JSONException e){
            LogUtils.log(e);
        }
        return true;
    }

    /**
     * Writes each beacon's JSON plus its age in milliseconds. With maxAgeMillis 25000, a beacon
     * refreshed 10000 ms ago is written with age 10000, while one refreshed 25000 ms ago is left
     * out. Returns true even if every entry was skipped, leaving an empty array.
     */
    public boolean fillBeacons(JSONObject json) {
        if(beacons.size()==0){
            LogUtils.d("BLEInfoProvider beaconinfo is null");
            return false;
        }
        JSONArray arr = new JSONArray();

        final long nowtime = System.currentTimeMillis();
        synchronized (beacons) {
            try {
                for (BeaconInfo b : beacons) {
                    JSONObject j = b.toJson();
                    // Beacons are kept in insertion order, and a matched one keeps its place while
                    // its time is refreshed. Stale entries are skipped, so fresh entries after
                    // them are still written.
                    if((nowtime-b.time)>= BleInfoProvider.maxAgeMillis){
                        continue;
                    }
                    j.putOpt("age", nowtime -b.time);
                    arr.put(j);
                }
                json.put("beacons", arr);
            } catch (Exception ex) {
                LogUtils.d("addBeaconInfoForLocate exception: " + ex.getMessage());
            }
        }
        LogUtils.d("beconinfo holder string: " + arr.toString());

        return true;
    }

    /**
     * The size check comes before any pruning, so a full list refuses every device, including a
     * known one, until updateBles frees room.
     */
    private void addOrUpdateBle(BluetoothDeviceInfo ble) {
        if (bles.size() >= maxEntries) {
            return;
        }
        long currTime = System.currentTimeMillis();
        synchronized (bles) {
            boolean first = true;
            // Stale entries met before a match are removed on the way. The loop stops at the first
            // entry that sameRawData accepts, which takes the new time, RSSI and tx power in
            // place.
            for (Iterator<BluetoothDeviceInfo> iterator = bles.iterator(); iterator.hasNext(); ) {
                BluetoothDeviceInfo info = iterator.next();
                if ((currTime - info.updateTime) > maxAgeMillis) {
                    LogUtils.d("BLEInfoProvider remove plain bles");
                    iterator.remove();
                } else if (info.sameRawData(ble)) {
                    first = false;
                    LogUtils.d("BLEInfoProvider plain ble same,merge");
                    info.updateTime = currTime;
                    info.rssi = ble.rssi;
                    info.txPower = ble.txPower;
                    break;
                }
            }
            // Appended only when no match was found and pruning left room.
            if (first && bles.size() < maxEntries) {
                bles.add(ble);
            }
        }
        LogUtils.d("BLEInfoProvider addOrUpdateBles size: " + bles.size());
    }

    /**
     * Matches by uuid, major and minor; a match keeps its place and first MAC and takes the new
     * time, RSSI and tx power. Unlike the device path, no stale entries are removed here. With
     * maxEntries 25, a full list returns at once, so even a known beacon goes unrefreshed until
     * pruning removes one.
     */
    private void addOrUpdateBeacon(String mac, String uuid, int major, int minor, int txpower, int rssi) {
        if (beacons.size() >= maxEntries) {
            return;
        }
        long currTime = System.currentTimeMillis();
        synchronized (beacons) {
            boolean first = true;
            for (BeaconInfo beacon : beacons) {
                if (beacon.matchesBeacon(uuid, major, minor)) {
                    first = false;
                    beacon.time = currTime;
                    beacon.rssi = rssi;
                    beacon.txPower = txpower;
                    break;
                }
            }
            if (first && beacons.size() < maxEntries) {
                beacons.add(new BeaconInfo(currTime, mac, uuid, major, minor, txpower, rssi));
            }
        }
        LogUtils.d("BLEInfoProvider addOrUpdateBeacon size: " + beacons.size());
    }

    /**
     * Removes devices whose age is strictly above maxAgeMillis: with 25000, one that is 25001 ms
     * old is removed, and one that is exactly 25000 ms old is kept.
     */
    private void updateBles() {
        long currTime = System.currentTimeMillis();
        synchronized (bles) {
            for (Iterator<BluetoothDeviceInfo> iterator = bles.iterator(); iterator.hasNext(); ) {
                BluetoothDeviceInfo info = iterator.next();
                if ((currTime - info.updateTime) > maxAgeMillis) {
                    LogUtils.d("BLEInfoProvider remove plain bles" + info.updateTime);
                    iterator.remove();
                }
            }
        }
        LogUtils.d("BLEInfoProvider updateBLEList size result: " + bles.size());
    }

    /**
     * Uses the same strict age rule as updateBles; fillBeacons uses >=, so a beacon exactly
     * maxAgeMillis old stays listed here but is not written to JSON.
     */
    private void updateBeacons() {
        long currTime = System.currentTimeMillis();
        synchronized (beacons) {
            for (Iterator<BeaconInfo> iterator = beacons.iterator(); iterator.hasNext(); ) {
                BeaconInfo b = iterator.next();
                if ((currTime - b.time) > maxAgeMillis) {
                    LogUtils.d("BLEInfoProvider updateBeaconlist " + "currTime: " + currTime + "updateTime: " + b.time);
                    iterator.remove();
                }
            }
        }
        LogUtils.d("BLEInfoProvider updateBeaconlist size result: " + beacons.size());
    }

    /**
     * Acts only while scanning is open: stops scanning and clears the flag, and returns false if
     * scanning was already closed.
     */
    public boolean closeScan() {
        boolean result = false;
        try {
            if (bleEnabled) {
                result = BleInfoProvider.this.stop();
                bleEnabled = false;
                LogUtils.d("close ble scan");
            }
        } catch (Throwable throwable) {
            LogUtils.log(throwable);
        }
        return result;
    }

    /**
     * The flag is set before start because start schedules nothing while it is false; returns
     * false if scanning was already open.
     */
    public boolean openScan() {
        boolean result = false;
        try {
            if (!bleEnabled) {
                bleEnabled = true;
                result = start();
                LogUtils.d("start ble scan");
            }
        } catch (Throwable throwable) {
            LogUtils.log(throwable);
        }
        return result;
    }

}
