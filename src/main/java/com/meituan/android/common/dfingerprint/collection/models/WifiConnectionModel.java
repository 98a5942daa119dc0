/*
 * Holds the connected network's name, hardware address and signal strength in mutable fields set
 * by the constructor.
 */
package com.meituan.android.common.dfingerprint.collection.models;

/**
 * 当前连接的 Wi-Fi：名称、热点地址和信号强度。
 */
public class WifiConnectionModel {
    public String ssid;
    public String bssid;
    public int rssi;

    public WifiConnectionModel(String ssid, String bssid, int rssi) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.rssi = rssi;
    }
}
