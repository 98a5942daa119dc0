/*
 * Holds one scan result: the device, its signal strength, the raw record and a timestamp. Results
 * are equal when their MAC addresses match, so in a set a later result of the same device counts
 * as a duplicate whatever its rssi or record.
 */
package com.zallerex.scancenter.scan.data;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen by a scan. Two results of one device are equal, so a scan lists each device once.
 */
public class BleDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private final long timestampNanos;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampNanos = timestampNanos;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    public String getName() {
        return device == null ? null : device.getName();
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BleDevice)) return false;
        String mac = getMac();
        // A missing MAC equals nothing but the same object, so results without a device are never
        // merged.
        return mac != null && mac.equals(((BleDevice) o).getMac());
    }

    @Override
    public int hashCode() {
        String mac = getMac();
        // Returning 0 for a missing MAC keeps hashCode consistent with equals.
        return mac == null ? 0 : mac.hashCode();
    }

    @Override
    public String toString() {
        return "BleDevice{mac=" + getMac() + ", rssi=" + rssi + '}';
    }
}
