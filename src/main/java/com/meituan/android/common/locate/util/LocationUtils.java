/*
 * Process-wide static settings and stateless checks used across the location SDK. Host code sets
 * the channel, uuid and userid, and addUserInfoInRequestBuilder later copies the ids into request
 * headers. The other methods ask Android's location, Wi-Fi, connectivity and package services
 * about permissions, switches and network type, or work on coordinates: a China bounding-box test
 * that isInsideChina and gps2Mars share, range checks, WGS84-to-GCJ02 conversion and distances.
 * The service checks catch failures and give the pessimistic answer instead of throwing.
 */
package com.meituan.android.common.locate.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.reporter.LocatePrefs;

import okhttp3.Request;

/**
 * Settings of the location SDK (the channel of the app, the signed-in user) and tests on
 * locations.
 */
public class LocationUtils {
    public enum CHANNEL { MEITUAN, DIANPING, OTHER }

    /**
     * These fields are neither volatile nor locked, so a value written on one thread is not
     * guaranteed to be visible to other threads at once.
     */
    private static CHANNEL channel = CHANNEL.OTHER;
    private static String uuid = "";
    private static String userid = "";

    /** Whether the startup locator ({@code FastLocator}) runs at all. */
    public static volatile boolean sEnableFastLocate = true;

    /** Wi-Fi scan states of {@link #checkWifiScanStatus}. */
    public static final int WIFI_SCAN_ENABLED = 0;
    public static final int WIFI_SCAN_ALWAYS_AVAILABLE = 1;
    public static final int WIFI_SCAN_DISABLED = 2;
    public static final int WIFI_SCAN_UNKNOWN = 3;

    /**
     * Constants of the GCJ02 conversion, used only by gps2Mars.
     */
    private static final double GCJ_A = 6378245.0;
    private static final double GCJ_EE = 0.00669342162296594323;

    public static void setChannel(CHANNEL c) {
        channel = c;
    }

    public static CHANNEL getChannel() {
        return channel;
    }

    public static void setUuid(String id) {
        // A null id is stored as an empty string, so the getters never return null.
        uuid = id == null ? "" : id;
    }

    public static String getUuid() {
        return uuid;
    }

    public static void setUserid(String id) {
        userid = id == null ? "" : id;
    }

    public static String getUserid() {
        return userid;
    }

    /**
     * Whether the point lies in mainland China's bounding box (latitude 3.86 to 53.55, longitude
     * 73.66 to 135.05), the area where the GCJ02 coordinates are used.
     */
    public static boolean isInsideChina(Location location) {
        // A null location counts as outside. The bounds are inclusive, and because the box is a
        // rectangle, some nearby points outside China also pass.
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        return lat >= 3.86 && lat <= 53.55 && lng >= 73.66 && lng <= 135.05;
    }

    /**
     * True when the app holds neither the fine nor the coarse location permission, so no fix can
     * come.
     */
    public static boolean checkLocateLackPermission(Context context) {
        if (context == null) {
            // A null context counts as lacking permission; holding either permission is enough for
            // false.
            return true;
        }
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the device's location service is off: neither the GPS nor the network provider is
     * enabled.
     */
    public static boolean checkLocationServiceStatus(Context context) {
        LocationManager manager = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no context or no location service, the service is reported as off; an exception
        // from isProviderEnabled also counts as off.
        if (manager == null) {
            return true;
        }
        try {
            return !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Whether Wi-Fi scans can feed the location: {@link #WIFI_SCAN_ENABLED} with Wi-Fi on,
     * {@link #WIFI_SCAN_ALWAYS_AVAILABLE} with Wi-Fi off but scanning always allowed,
     * {@link #WIFI_SCAN_DISABLED} else, {@link #WIFI_SCAN_UNKNOWN} without a Wi-Fi service.
     */
    public static int checkWifiScanStatus(Context context) {
        // The Wi-Fi service is taken from the application context; a null context gives
        // WIFI_SCAN_UNKNOWN.
        WifiManager wifi = context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return WIFI_SCAN_UNKNOWN;
        }
        try {
            if (wifi.isWifiEnabled()) {
                return WIFI_SCAN_ENABLED;
            }
            // isScanAlwaysAvailable is asked only when Wi-Fi is off; if either call throws, the
            // state is WIFI_SCAN_UNKNOWN.
            return wifi.isScanAlwaysAvailable() ? WIFI_SCAN_ALWAYS_AVAILABLE : WIFI_SCAN_DISABLED;
        } catch (Throwable t) {
            return WIFI_SCAN_UNKNOWN;
        }
    }

    /**
     * A fix with coordinates in range that are not both zero.
     */
    public static boolean isValidLatLon(MtLocation location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return false;
        }
        // The point (0, 0) counts as no fix. Examples: (91, 10) gives false, (0, 0) gives false
        // and (0, 0.1) gives true.
        if (lat == 0 && lng == 0) {
            return false;
        }
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    /**
     * WGS84 (GPS) {latitude, longitude} to GCJ02 ("mars") coordinates; points outside China's box
     * stay as they are. Null for a null or short array.
     */
    public static double[] gps2Mars(double[] latLng) {
        // Example: {48.85, 2.35} lies outside the box and comes back unchanged in a new array.
        // Elements after index 1 are ignored.
        if (latLng == null || latLng.length < 2) {
            return null;
        }
        double lat = latLng[0];
        double lng = latLng[1];
        // The same inclusive box as isInsideChina, tested here on the raw numbers.
        if (!(lat >= 3.86 && lat <= 53.55 && lng >= 73.66 && lng <= 135.05)) {
            return new double[]{lat, lng};
        }
        // Both offsets are functions of the point's position relative to (105, 35). The lines
        // below scale them into degrees using the latitude's sine, and the longitude offset is
        // also divided by cos(latitude); the results are then added to the input.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - GCJ_EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((GCJ_A * (1 - GCJ_EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (GCJ_A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /**
     * Polynomial and sine terms of x (longitude minus 105) and y (latitude minus 35), giving the
     * unscaled latitude offset for gps2Mars.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * The same shape as transformLat with different coefficients, giving the unscaled longitude
     * offset.
     */
    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Distance in metres from the point to the location; a null location is infinitely far.
     */
    public static float distance(double lat, double lng, Location location) {
        if (location == null) {
            // Float.MAX_VALUE for a null location makes any "closer than" test fail.
            return Float.MAX_VALUE;
        }
        float[] result = new float[1];
        // A one-element result array asks distanceBetween for the distance only, without bearings.
        Location.distanceBetween(lat, lng, location.getLatitude(), location.getLongitude(), result);
        return result[0];
    }

    /**
     * Returns null when there is no context, no connectivity service or no active network, or when
     * the query throws.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Connected over Wi-Fi, Ethernet, or a mobile network of 3G or better.
     */
    public static boolean isHighSpeedNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is still connecting, not yet connected, gives false. Example: mobile with
        // subtype LTE gives true, and EDGE gives false.
        if (info == null || !info.isConnected()) {
            return false;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                // The listed subtypes are the older slow ones plus unknown; every other subtype,
                // including ones added later, counts as fast.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return false;
                    default:
                        return true;
                }
            default:
                return false;
        }
    }

    /**
     * Connected over mobile data while no Wi-Fi is connected.
     */
    public static boolean isMobileDataConnAndNoWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network is examined; it must be connected and be of mobile type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Adds the device's uuid and the signed-in user's id, where known, as headers.
     */
    public static void addUserInfoInRequestBuilder(Request.Builder builder) {
        if (builder == null) {
            return;
        }
        // Empty values, which are the defaults and also what the setters store for null, add no
        // header.
        if (!TextUtils.isEmpty(uuid)) {
            builder.addHeader("uuid", uuid);
        }
        if (!TextUtils.isEmpty(userid)) {
            builder.addHeader("userid", userid);
        }
    }

    /**
     * Whether the app is a debuggable build.
     */
    public static boolean isBuildConfigDebug(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // Reads the installed app's debuggable flag, not any build constant.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Whether the inertial engine's native library was found ready ("loaded_megrez").
     */
    public static boolean loadedMegrez(Context context) {
        if (context == null) {
            return false;
        }
        // Only reads the stored flag from the SDK's preferences, which is false when it was never
        // written; no library is checked here.
        return LocatePrefs.getPrefs(context).getBoolean("loaded_megrez", false);
    }
}
