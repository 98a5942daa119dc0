/*
 * Reads the serial, the Wi-Fi MAC address and the BSSIDs of the last scan, passing each through
 * StringUtils.valueOrUnknown. The Wi-Fi reads share wifiManager and check permissions at call time
 * before touching the service. A missing context, service or permission therefore ends in
 * valueOrUnknown(null) rather than a SecurityException.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.meituan.android.common.utils.mtguard.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_WIFI_STATE;

/**
 * 网络相关的设备信息；没有权限或取不到时为 "unknown"。
 */
public class NetworkUtils {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial(Context context) {
        // Reads the Build constant directly; neither the context nor any permission plays a part.
        return StringUtils.valueOrUnknown(Build.SERIAL);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        WifiManager wifi = wifiManager(context);
        if (wifi == null || !PermissionUtils.checkPermission(ACCESS_WIFI_STATE, context)) {
            return StringUtils.valueOrUnknown(null);
        }
        // On Android 6.0 and later the platform returns a fixed placeholder address here instead
        // of the device's own.
        WifiInfo info = wifi.getConnectionInfo();
        return StringUtils.valueOrUnknown(info == null ? null : info.getMacAddress());
    }

    /** The BSSIDs of the last Wi-Fi scan, joined by ','. */
    @SuppressLint("MissingPermission")
    public static String getBssidList(Context context) {
        WifiManager wifi = wifiManager(context);
        // Scan results need location permission as well as Wi-Fi state, so both are checked.
        if (wifi == null || !PermissionUtils.checkPermission(ACCESS_WIFI_STATE, context)
                || !PermissionUtils.checkPermission(ACCESS_FINE_LOCATION, context)) {
            return StringUtils.valueOrUnknown(null);
        }
        List<ScanResult> results = wifi.getScanResults();
        List<String> bssids = new ArrayList<>();
        if (results != null) {
            for (ScanResult result : results) {
                // Results without a BSSID are left out; e.g. three results with one null BSSID
                // give two entries.
                if (result.BSSID != null) {
                    bssids.add(result.BSSID);
                }
            }
        }
        return StringUtils.valueOrUnknown(StringUtils.join(bssids, ','));
    }

    private static WifiManager wifiManager(Context context) {
        if (context == null) {
            return null;
        }
        // Uses the application context, because a WifiManager taken from an Activity context can
        // keep that Activity alive on older releases.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
