/*
 * Immutable value for one sighting of a lock, built from raw advertisement bytes by parse.
 */
package com.zallerex.blescanner.data;

/**
 * A bike lock seen by a Bluetooth scan: its address, the bike code its advertisement carries and
 * its signal strength.
 */
public class BluetoothBikeDevice {

    private final String mac;
    private final String bikeCode;
    private final int rssi;

    public BluetoothBikeDevice(String mac, String bikeCode, int rssi) {
        this.mac = mac;
        this.bikeCode = bikeCode;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public String getBikeCode() {
        return bikeCode;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Reads a lock's advertisement: the bike id is bytes 23 to 27 of the scan record, as ten hex
     * digits. Null for a record too short to carry one.
     */
    public static BluetoothBikeDevice parse(String mac, byte[] scanRecord, int rssi) {
        // 28 bytes is the shortest record that reaches index 27; a null record is rejected too.
        if (scanRecord == null || scanRecord.length < 28) {
            return null;
        }
        StringBuilder code = new StringBuilder();
        for (int i = 23; i < 28; i++) {
            // Each byte prints as two upper-case digits, so bytes 0x0A, 0x1B, 0x2C, 0x3D and 0x4E
            // at 23 to 27 give "0A1B2C3D4E".
            code.append(String.format("%02X", scanRecord[i] & 0xFF));
        }
        return new BluetoothBikeDevice(mac, code.toString(), rssi);
    }
}
