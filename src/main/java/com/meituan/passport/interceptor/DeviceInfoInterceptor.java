/*
 * Adds device, cell, network, fingerprint and location values as query parameters to each outgoing
 * request URL. The constructor reads phone, cell and Wi-Fi data once, each only when its
 * permission is granted, and keeps it in fields with empty-string or -1 defaults. intercept
 * rebuilds the URL through appendDeviceParams, which combines those cached fields with a
 * fingerprint and location fetched on each request. A parameter already present in the URL is
 * never overwritten.
 */
package com.meituan.passport.interceptor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.meituan.passport.plugins.LoginIdentityPlugin;
import com.meituan.passport.plugins.PluginManager;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class DeviceInfoInterceptor implements Interceptor {

    private String subscriberId = ""; // 国际移动用户识别码
    /**
     * -1 marks a cell value that was not read. appendDeviceParams skips STATION_ID and
     * COMMUNITY_CODE while they stay -1.
     */
    private int cellId = -1; // 移动基站id
    private int locationAreaCode = -1; // 移动区域号码
    private String deviceId = ""; // 国际移动设备身份码
    /**
     * Unlike the other fields, this one is sent even when empty, as COMM_MODE.
     */
    private String networkType = ""; // 网络类型
    private String macAddress = ""; // MAC地址

    /**
     * Indexed by the integer that TelephonyManager.getNetworkType returns, so entry i is the name
     * for code i, covering codes 0 to 18.
     */
    private String[] networkTypeNames = {
            /* 0 UNKNOWN */"unknown",
            /* 1 GPRS    */"GPRS",
            /* 2 EDGE    */"EDGE",
            /* 3 UMTS    */"UMTS",
            /* 4 CDMA   */"CDMA",
            /* 5 EVDO_0  */"EVDO_0",
            /* 6 EVDO_A */"EVDO_A",
            /* 7 1xRTT  */"1xRTT",
            /* 8 HSDPA  */"HSDPA",
            /* 9 HSUPA  */"HSUPA",
            /* 10 HSPA   */"HSPA",
            /* 11 iDEN   */"iDen",
            /* 12 EVDO_B */"EVDO_B",
            /* 13 LTE*/"LTE",
            /* 14 EHRPD */"eHRPD",
            /* 15 HSPA+ */"HSPA+",
            /* 16 GSM */"GSM",
            /* 17 TD_SCDMA */"TD_SCDMA",
            /* 18 IWLAN */"IWLAN"
    };

    public DeviceInfoInterceptor(Context context) {
        // With a null context every field keeps its default, so only an empty COMM_MODE plus the
        // fingerprint and location parameters get added.
        if (context == null) {
            return;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // An exception keeps any values already assigned. For example, if getSubscriberId
            // throws, deviceId and networkType stay set and subscriberId stays empty.
            try {
                // 获取IMEI
                deviceId = tm.getDeviceId();

                // 获取网络信息
                networkType = getNetworkTypeName(tm.getNetworkType());

                // 获取IMSI
                subscriberId = tm.getSubscriberId();
            } catch (Exception ignored) {

            }
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                CellLocation cellLocation = tm.getCellLocation();

                // 强制类型转换
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCell = (GsmCellLocation) cellLocation;
                    cellId = gsmCell.getCid();
                    locationAreaCode = gsmCell.getLac();
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaCell = (CdmaCellLocation) cellLocation;
                    cellId = cdmaCell.getBaseStationId();
                    locationAreaCode = cdmaCell.getNetworkId();
                }
            } catch (Exception ignored) {

            }

        }

        // readMacAddress catches its own exceptions, so this block needs no try.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            // 获取Mac地址
            macAddress = readMacAddress(context);
        }

    }

    /**
     * Each key is checked against originUri, not the builder, so a key already in the incoming URL
     * keeps its value. For example, "?COMM_MODE=LTE" stays LTE and no second COMM_MODE is
     * appended.
     */
    private String appendDeviceParams(String url) {
        Uri originUri = Uri.parse(url);

        Uri.Builder uriBuilder = originUri.buildUpon();

        if (!TextUtils.isEmpty(macAddress) && TextUtils.isEmpty(originUri.getQueryParameter("MAC_ADDRESS"))) {
            uriBuilder.appendQueryParameter("MAC_ADDRESS", macAddress);
        }

        if (!TextUtils.isEmpty(subscriberId) && TextUtils.isEmpty(originUri.getQueryParameter("IMSI_CODE"))) {
            uriBuilder.appendQueryParameter("IMSI_CODE", subscriberId);
        }

        if (!TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(originUri.getQueryParameter("IMEI_CODE"))) {
            uriBuilder.appendQueryParameter("IMEI_CODE", deviceId);
        }

        if (cellId != -1 && TextUtils.isEmpty(originUri.getQueryParameter("STATION_ID"))) {
            uriBuilder.appendQueryParameter("STATION_ID", Integer.toString(cellId));
        }

        if (locationAreaCode != -1 && TextUtils.isEmpty(originUri.getQueryParameter("COMMUNITY_CODE"))) {
            uriBuilder.appendQueryParameter("COMMUNITY_CODE", Integer.toString(locationAreaCode));
        }

        // There is no emptiness check on networkType here, so "COMM_MODE=" with an empty value is
        // sent when the type was never read.
        if (TextUtils.isEmpty(originUri.getQueryParameter("COMM_MODE"))) {
            uriBuilder.appendQueryParameter("COMM_MODE", networkType);
        }

        // Fetched on every request, unlike the values cached in the constructor.
        String fingerPrint = LoginIdentityPlugin.getInstance().getFingerprint();

        if (!TextUtils.isEmpty(fingerPrint) && TextUtils.isEmpty(originUri.getQueryParameter("LOGIN_IDEN_STRING"))) {
            uriBuilder.appendQueryParameter("LOGIN_IDEN_STRING", fingerPrint);
        }

        Location location = PluginManager.getInstance().getLocationProvider().getLocation();
        if (location != null) {
            // Latitude and longitude are checked separately, so a URL that already carries only
            // LATITUDE still gets LONGITUDE.
            if (TextUtils.isEmpty(originUri.getQueryParameter("LATITUDE"))) {
                uriBuilder.appendQueryParameter("LATITUDE", String.valueOf(location.getLatitude()));
            }
            if (TextUtils.isEmpty(originUri.getQueryParameter("LONGITUDE"))) {
                uriBuilder.appendQueryParameter("LONGITUDE", String.valueOf(location.getLongitude()));
            }
        }

        return uriBuilder.toString();
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // The URL goes through HttpUrl into an ASCII string, then is reparsed as an Android Uri so
        // appendDeviceParams can read and add query parameters.
        HttpUrl httpUrl = HttpUrl.parse(originalRequest.url());

        return chain.proceed(originalRequest.newBuilder().url(appendDeviceParams(httpUrl.uri().toASCIIString())).build());
    }

    private static String readMacAddress(Context context) {
        String macAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            if (wifiManager != null) {
                wifiInfo = wifiManager.getConnectionInfo();
            }
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
            if (macAddress != null) {
                // Colons become dashes and letters become upper case, e.g. "0a:1b:2c:3d:4e:5f"
                // becomes "0A-1B-2C-3D-4E-5F".
                return macAddress.replaceAll(":", "-").toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" when Wi-Fi info is missing or an exception occurred, and null when
        // getMacAddress returned null. appendDeviceParams treats both as empty.
        return macAddress;
    }

    private String getNetworkTypeName(int networkType) {

        // Codes outside 0..18 fall back to index 0, so for example 20 yields "unknown" instead of
        // an out-of-bounds error.
        if (networkType < 0 || networkType > 18) {
            networkType = 0;
        }

        return networkTypeNames[networkType];

    }
}
