/*
 * Wraps a platform BluetoothDevice with what a scan reported about it: signal strength, raw
 * advertisement bytes and the elapsed-realtime time it was seen. BleClient also builds one from a
 * bare address, with zero and null in those fields.
 */
package com.meituan.mobike.ble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen by a scan: the platform device with the signal strength, the advertisement and the
 * time it was seen.
 */
public class BleDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private final long timestampNanos;
    /** Set when the device is handed out from the results of an earlier pre-scan. */
    private boolean preScanOrigin;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampNanos = timestampNanos;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        // A null device gives a null name and mac rather than throwing.
        return device == null ? null : device.getName();
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    /** Mac and name, which tell devices apart within one scan. */
    public String getKey() {
        // String concatenation turns a null name into the text null, so an unnamed device's key is
        // its mac followed by null.
        return getMac() + getName();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public long getTimestampNanos() {
        return timestampNanos;
    }

    public boolean isPreScanOrigin() {
        return preScanOrigin;
    }

    /**
     * The flag can never be cleared. Returning this lets it be set while the device is handed on.
     */
    public BleDevice setPreScanOrigin() {
        this.preScanOrigin = true;
        return this;
    }

    @Override
    public String toString() {
        return "BleDevice{mac=" + getMac() + ", rssi=" + rssi + ", preScanOrigin=" + preScanOrigin + '}';
    }
}
