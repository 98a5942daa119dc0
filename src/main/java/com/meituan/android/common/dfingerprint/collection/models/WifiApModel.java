/*
 * Holds one access point's network name and hardware address as a mutable pair.
 */
package com.meituan.android.common.dfingerprint.collection.models;

/**
 * 扫描到的一个 Wi-Fi 热点。
 */
public class WifiApModel {
    public String ssid;
    public String bssid;

    public WifiApModel(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }
}
