/*
 * Holds one iBeacon sighting: its identity (uuid, major, minor), the sender's MAC, its last-seen
 * time, tx power and RSSI. Copies are made with the copy constructor, and toJson builds the form
 * that BleInfoProvider writes into its JSON output.
 */
package com.meituan.android.common.locate.provider;

import com.meituan.android.common.locate.util.LogUtils;

import org.json.JSONObject;

public class BeaconInfo {
    public long time;
    public String mac;
    public String uuid;
    public int major;
    public int minor;
    //传发射功率
    public int txPower;
    public int rssi;

    public BeaconInfo(long time,String mac, String uuid, int major, int minor, int txPower, int rssi) {
        this.time = time;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
        this.mac = mac;
    }

    public BeaconInfo(BeaconInfo b) {
        this.time = b.time;
        this.uuid = b.uuid;
        this.major = b.major;
        this.minor = b.minor;
        this.txPower = b.txPower;
        this.rssi = b.rssi;
        this.mac = b.mac;
    }

    /**
     * Matches on uuid, major and minor only, so a beacon seen from another MAC still matches;
     * this.uuid must be non-null.
     */
    public boolean matchesBeacon(String uuid, int major, int minor) {
        return this.uuid.equals(uuid)
                && this.major == major
                && this.minor == minor;
    }

    /**
     * putOpt skips null values, so a null uuid or mac is simply absent; time is never written, and
     * a failure is logged and leaves a partial object.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("uuid", this.uuid);
            obj.putOpt("minor", this.minor);
            obj.putOpt("major", this.major);
            obj.putOpt("rssi", this.rssi);
            obj.putOpt("txpower", this.txPower);
            obj.putOpt("mac", this.mac);
        } catch (Throwable t) {
            LogUtils.log(t);
        }
        return obj;
    }
}
