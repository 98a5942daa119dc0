/*
 * Every scan and GATT event leaves this class only as an Intent through setup.send. Calls follow
 * an order: setTargetMac, then setScanning(true) and startScan, since results are dropped while
 * the gate is closed; stopScanTimer once the lock is found; connect; discoverServices and
 * enableNotify after the connected and discovered broadcasts; then writeCharacteristic. Each GATT
 * call acts only while its address matches the open link; close ends scan and link together.
 */
package com.zallerex.blesdk.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.SystemClock;

import com.meituan.zallerex.inter.data.BleDeviceData;
import com.zallerex.blesdk.common.BleLog;
import com.zallerex.blesdk.common.BleState;
import com.zallerex.blesdk.common.BleUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The link to one lock over the phone's adapter: scans for the target, holds the GATT connection,
 * and turns every GATT event into the in-process broadcast that BleReceiver handles. The target is
 * either the lock's MAC address or its bike id; a bike id is matched in the scan records and the
 * address taken from the record that carries it.
 */
class BleConnection {
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the lock push changes.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BleSetup setup;
    /**
     * One entry per address seen in the current scan, in first-seen order; startScan and close
     * clear it.
     */
    private final Map<String, BleDeviceData> deviceMap = new LinkedHashMap<>();
    /**
     * Scan figures for reporting: scan_devices, the count of distinct addresses, and scan_time,
     * the search length in milliseconds; only startScan clears it.
     */
    private final Map<String, String> extraMap = new LinkedHashMap<>();

    private String target;
    /**
     * The address connect uses: the target itself when it is a MAC, otherwise null until
     * setDeviceAddress or connect supplies one.
     */
    private String deviceAddress;
    /**
     * Gate for results: onLeScan drops everything while false, and startScan never sets it.
     */
    private boolean scanning;
    private long scanStart;
    /**
     * At most one client is held; connect closes the previous one first.
     */
    private BluetoothGatt gatt;
    private BleState state = BleState.NORMAL;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!scanning) {
                return;
            }
            String address = device.getAddress();
            BleDeviceData data = deviceMap.get(address);
            if (data == null) {
                data = new BleDeviceData();
                data.address = address;
                deviceMap.put(address, data);
            }
            data.name = device.getName();
            // count is how many advertisements this address sent in the scan; name, length and
            // content reflect only the latest.
            data.count++;
            data.length = scanRecord == null ? 0 : scanRecord.length;
            // A null record is stored as length 0 and empty content.
            data.content = scanRecord == null ? "" : BleUtil.bytesToHex(scanRecord);
            extraMap.put("scan_devices", String.valueOf(deviceMap.size()));

            Intent intent = new Intent(BleSetup.ACTION_DEVICE_FOUND);
            intent.putExtra("DEVICE", device);
            intent.putExtra("RSSI", rssi);
            intent.putExtra("SCAN_RECORD", scanRecord);
            setup.send(intent);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            BleLog.debug("onConnectionStateChange status = " + status + ", newState = " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setup.send(new Intent(BleSetup.ACTION_GATT_CONNECTED));
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The client is closed on every disconnect; only the current handle is cleared, so
                // a late event from a replaced client leaves the new one in place.
                g.close();
                if (g == gatt) {
                    gatt = null;
                }
                setup.send(new Intent(BleSetup.ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // A failed discovery only logs, so no broadcast follows it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                setup.send(new Intent(BleSetup.ACTION_SERVICE_DISCOVERED));
            } else {
                BleLog.warn("onServicesDiscovered status = " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                setup.send(characteristicIntent(BleSetup.ACTION_CHARACTERISTIC_READ, c));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            setup.send(characteristicIntent(BleSetup.ACTION_CHARACTERISTIC_CHANGED, c));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                setup.send(characteristicIntent(BleSetup.ACTION_CHARACTERISTIC_WRITE, c));
            } else {
                BleLog.warn("onCharacteristicWrite status = " + status);
            }
        }
    };

    BleConnection(BleSetup setup) {
        this.setup = setup;
    }

    private static Intent characteristicIntent(String action, BluetoothGattCharacteristic c) {
        Intent intent = new Intent(action);
        // Upper-casing gives receivers one form of the UUID to compare; VALUE is the
        // characteristic's current bytes.
        intent.putExtra("UUID", c.getUuid().toString().toUpperCase());
        intent.putExtra("VALUE", c.getValue());
        return intent;
    }

    boolean isEnabled() {
        return setup.getAdapter() != null && setup.getAdapter().isEnabled();
    }

    void enable() {
        if (setup.getAdapter() != null) {
            // The adapter turns on asynchronously, so isEnabled may still be false right after.
            setup.getAdapter().enable();
        }
    }

    /**
     * The lock to look for: a MAC address, or the bike id carried in the lock's scan record.
     */
    void setTargetMac(String target) {
        this.target = target;
        // A target BleUtil.isValidMac accepts becomes the address at once; anything else is taken
        // as a bike id and clears the address until setDeviceAddress or connect fills it.
        deviceAddress = isConnectByMac() ? target : null;
    }

    boolean isConnectByMac() {
        return BleUtil.isValidMac(target);
    }

    String getBikeId() {
        return isConnectByMac() ? null : target;
    }

    void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    String getDeviceAddress() {
        return deviceAddress;
    }

    String getAddress() {
        return deviceAddress;
    }

    String getMac() {
        return deviceAddress;
    }

    void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    void startScan() {
        if (setup.getAdapter() == null) {
            return;
        }
        deviceMap.clear();
        extraMap.clear();
        scanStart = SystemClock.elapsedRealtime();
        if (!setup.getAdapter().startLeScan(scanCallback)) {
            BleLog.warn("startLeScan failed");
            scanning = false;
        }
    }

    void stopScan() {
        scanning = false;
        if (setup.getAdapter() != null) {
            setup.getAdapter().stopLeScan(scanCallback);
        }
    }

    /**
     * Stops the scan once the lock is found, keeping how long the search took.
     */
    void stopScanTimer() {
        // scan_time is kept only while the gate is open, so a repeated call keeps the first
        // duration.
        if (scanning) {
            extraMap.put("scan_time", String.valueOf(SystemClock.elapsedRealtime() - scanStart));
        }
        stopScan();
    }

    Map<String, BleDeviceData> getDeviceMap() {
        // The live maps are returned, so the next scan changes what callers hold.
        return deviceMap;
    }

    Map<String, String> getExtraMap() {
        return extraMap;
    }

    void connect(String address) {
        // checkBluetoothAddress accepts only upper-case colon-separated hex, so a lower-case
        // address is refused here.
        if (setup.getAdapter() == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            BleLog.error("cannot connect to " + address);
            return;
        }
        if (gatt != null) {
            gatt.close();
        }
        deviceAddress = address;
        BleUtil.setState(BleUtil.connState.CONNECTING);
        BluetoothDevice device = setup.getAdapter().getRemoteDevice(address);
        // autoConnect false asks for a direct attempt; the outcome arrives in
        // onConnectionStateChange as a connected or disconnected broadcast.
        gatt = device.connectGatt(setup.getContext(), false, gattCallback);
    }

    /**
     * Drops the link to a lock that is about to restart; the disconnect that follows brings
     * BleReceiver to connect again in the update's restart states.
     */
    void reconnect(String address) {
        disconnect(address);
    }

    void disconnect(String address) {
        // Only the linked lock's address is honoured, case ignored, and a null address compares as
        // "null" and never matches; the disconnect then arrives through onConnectionStateChange.
        if (gatt != null && gatt.getDevice().getAddress().equalsIgnoreCase(String.valueOf(address))) {
            gatt.disconnect();
        }
    }

    boolean discoverServices(String address) {
        return isLinked(address) && gatt.discoverServices();
    }

    BluetoothGattService getService(String address, UUID uuid) {
        // The service list is filled only after discovery finishes, so these return nothing before
        // it.
        return isLinked(address) ? gatt.getService(uuid) : null;
    }

    List<BluetoothGattService> getServices(String address) {
        return isLinked(address) ? gatt.getServices() : null;
    }

    /**
     * Turns on notifications of a characteristic, locally and in the lock's client configuration.
     */
    boolean enableNotify(String address, BluetoothGattCharacteristic characteristic) {
        if (!isLinked(address) || characteristic == null
                || !gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
        if (config == null) {
            return true;
        }
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The write finishes asynchronously and gattCallback sends nothing when it does, so true
        // only means the write was started.
        return gatt.writeDescriptor(config);
    }

    boolean writeCharacteristic(String address, BluetoothGattCharacteristic characteristic) {
        return writeCharacteristic(address, characteristic, true);
    }

    boolean writeCharacteristic(String address, BluetoothGattCharacteristic characteristic, boolean withResponse) {
        if (!isLinked(address) || characteristic == null) {
            return false;
        }
        // DEFAULT waits for the lock to acknowledge, NO_RESPONSE does not; the value must already
        // be set on the characteristic.
        characteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return gatt.writeCharacteristic(characteristic);
    }

    BleState getState() {
        return state;
    }

    void setState(BleState state) {
        this.state = state;
    }

    void close() {
        // Frees the client without waiting for a disconnect event, so no disconnected broadcast
        // follows; extraMap and the address are kept.
        stopScan();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        deviceMap.clear();
    }

    private boolean isLinked(String address) {
        // Every GATT call checks this: a client must exist and its device address must equal the
        // given one, ignoring case.
        return gatt != null && address != null && gatt.getDevice().getAddress().equalsIgnoreCase(address);
    }
}
