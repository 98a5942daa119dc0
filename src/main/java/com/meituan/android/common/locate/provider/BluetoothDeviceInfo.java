/*
 * parse builds an instance from a raw advertisement and the signal strength the caller passes;
 * name, mac and updateTime are left for the caller to fill. The copy constructor clones the raw
 * bytes, so a copy does not share the array.
 */
package com.meituan.android.common.locate.provider;

import com.meituan.android.common.locate.util.LogUtils;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * A Bluetooth LE device heard in a scan: the fields of its advertisement (local name, tx power),
 * its raw record, and when and how strongly it was last heard (updateTime in milliseconds since
 * the epoch).
 */
public class BluetoothDeviceInfo {
    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;
    private static final int TYPE_TX_POWER = 0x0A;

    public long updateTime;
    public String name;
    public String mac;
    public String localName;
    public int rssi;
    public int txPower;
    public byte[] rawData;

    public BluetoothDeviceInfo() {
    }

    public BluetoothDeviceInfo(BluetoothDeviceInfo b) {
        this.updateTime = b.updateTime;
        this.name = b.name;
        this.mac = b.mac;
        this.localName = b.localName;
        this.rssi = b.rssi;
        this.txPower = b.txPower;
        this.rawData = b.rawData == null ? null : b.rawData.clone();
    }

    /**
     * Reads the advertisement's structures (length, type, data) up to the first zero length or
     * the record's end; null for an empty record or one whose structure runs past its end.
     */
    public static BluetoothDeviceInfo parse(byte[] scanRecord, int rssi) {
        if (scanRecord == null || scanRecord.length == 0) {
            return null;
        }
        BluetoothDeviceInfo info = new BluetoothDeviceInfo();
        info.rssi = rssi;
        int pos = 0;
        while (pos < scanRecord.length) {
            // Each structure is a length byte covering the type byte and the data, so it spans pos
            // to pos + length and the next one starts at pos + length + 1.
            int length = scanRecord[pos] & 0xFF;
            if (length == 0) {
                break;
            }
            // Example: the 3-byte record 02 0A F4 has length 2 at pos 0; 2 < 3, so it is read, its
            // tx power byte gives -12, and pos becomes 3.
            if (pos + length >= scanRecord.length) {
                return null;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            // A complete name always wins; a short name is taken only while no name has been read,
            // whatever order they come in.
            if (type == TYPE_COMPLETE_NAME || (type == TYPE_SHORT_NAME && info.localName == null)) {
                // Takes the length - 1 data bytes, decoded with the platform's default charset.
                info.localName = new String(scanRecord, pos + 2, length - 1);
            } else if (type == TYPE_TX_POWER && length >= 2) {
                // Read as a signed byte, so values run from -128 to 127.
                info.txPower = scanRecord[pos + 2];
            }
            pos += length + 1;
        }
        // Copies only the parsed part, dropping the zero length byte and any padding after it.
        info.rawData = Arrays.copyOf(scanRecord, pos);
        return info;
    }

    /** Whether both advertise the same record (the padding after it aside). */
    public boolean sameRawData(BluetoothDeviceInfo other) {
        // Two instances whose rawData are both null also compare as equal.
        return other != null && Arrays.equals(rawData, other.rawData);
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("name", name);
            obj.putOpt("mac", mac);
            obj.putOpt("localName", localName);
            obj.putOpt("rssi", rssi);
            obj.putOpt("txPower", txPower);
            obj.putOpt("updateTime", updateTime);
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
        return obj;
    }

    @Override
    public String toString() {
        return "BluetoothDeviceInfo{name=" + name + ", mac=" + mac + ", localName=" + localName
                + ", rssi=" + rssi + ", txPower=" + txPower + ", updateTime=" + updateTime + "}";
    }
}
