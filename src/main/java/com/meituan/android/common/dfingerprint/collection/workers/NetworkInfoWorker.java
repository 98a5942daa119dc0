/*
 * Collects network-related fingerprint values and caches most of them in the inherited store:
 * Wi-Fi connection, IPv4 address, VPN and proxy status, nearby access points, WLAN MAC, time zone,
 * serial, MAC and BSSID list. run() fills the cache in a fixed order by calling each cached getter
 * with refresh off. Later calls return the stored value unless a shouldRefresh flag forces a new
 * read. Most reads that lack a permission, context or system service return the inherited
 * fallbackValue without writing to the store, so they retry on the next call. A single lazily
 * created instance is shared.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import com.google.gson.Gson;
import com.meituan.android.common.dfingerprint.collection.models.WifiApModel;
import com.meituan.android.common.dfingerprint.collection.models.WifiConnectionModel;
import com.meituan.android.common.dfingerprint.collection.utils.NetworkUtils;
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;
import com.meituan.android.common.utils.mtguard.PermissionUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.content.Context.CONNECTIVITY_SERVICE;
import static android.content.Context.WIFI_SERVICE;

public class NetworkInfoWorker extends BaseWorker {

    /**
     * Set on the first getInstance call; later Context arguments are ignored.
     */
    private static NetworkInfoWorker instance;

    private NetworkInfoWorker(Context context) {
        super(context);
    }

    public static NetworkInfoWorker getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkInfoWorker.class) {
                if (instance == null) {
                    instance = new NetworkInfoWorker(context);
                }
            }
        }
        return instance;
    }

    /**
     * Warms the cache and discards the return values; getLanguage, getCountry, getProxyStatus and
     * getCachedWlanMac are not part of this pass.
     */
    @Override
    public void run() {

        getWifiInfo(false);
        getIpAddress(false);
        getVpnStatus();
        getWifiScanList(false);
        getWlanMac(false);
        getTimeZone();
        getSerial(false);
        getMacAddress();
        getBssidList();
    }


    @SuppressLint("MissingPermission")
    public String getWifiInfo(boolean shouldRefresh) {
        // An empty stored string means the value has not been collected yet, so the stored value
        // is reused unless shouldRefresh is true.
        if (store.getWifiInfo().isEmpty() || shouldRefresh) {
            try {
                if (appContext == null) return fallbackValue;
                // Both network-state and Wi-Fi-state permissions are required; without either,
                // fallbackValue is returned and nothing is cached.
                if (!PermissionUtils.checkPermission(ACCESS_NETWORK_STATE, appContext) || !PermissionUtils.checkPermission(ACCESS_WIFI_STATE, appContext)) {
                    return fallbackValue;
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(CONNECTIVITY_SERVICE);
                if (connectivityManager == null) return fallbackValue;
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Only an active, connected Wi-Fi network is described; mobile data or no
                // connection yields fallbackValue.
                if (activeNetworkInfo == null) return fallbackValue;
                else if (!activeNetworkInfo.isConnected()) return fallbackValue;
                else if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) return fallbackValue;
                WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(WIFI_SERVICE);
                if (wifiManager == null) return fallbackValue;
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) return fallbackValue;
                WifiConnectionModel wifiResult = new WifiConnectionModel(wifiInfo.getSSID(), wifiInfo.getBSSID(), wifiInfo.getRssi());
                Gson gson = new Gson();
                // SSID, BSSID and RSSI are wrapped in a one-element list before serialisation, so
                // the cached value is a JSON array.
                String wifiJson = gson.toJson(Collections.singletonList(wifiResult));
                store.setWifiInfo(wifiJson);
                return wifiJson;
            } catch (Throwable t) {
                // On failure the previously stored value, possibly empty, is returned below.
                MTGLogger.error(t);
            }
        }

        return store.getWifiInfo();
    }

    /**
     * Synchronized so concurrent refreshes cannot interleave their writes to the stored address.
     */
    public synchronized String getIpAddress(boolean shouldRefresh) {
        if (store.getIpAddress().isEmpty() || shouldRefresh) {
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        // Each non-loopback IPv4 address overwrites the stored one, so the last
                        // one enumerated across all interfaces wins; IPv6 addresses are skipped.
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            String ipAddress = inetAddress.getHostAddress();
                            ipAddress = ipAddress.replace("=", "").replace("&", "");
                            store.setIpAddress(ipAddress);
                        }
                    }
                }
            } catch (Throwable t) {
                logError(t);
            }
        }
        // If no qualifying address is found, the stored value is left unchanged, which is empty on
        // first use.
        return store.getIpAddress();
    }

    public String getSerial(boolean shouldRefresh) {
        if (store.getSerial().isEmpty() || shouldRefresh) {

            String serial = NetworkUtils.getSerial(appContext);

            // An empty serial is not cached, and fallbackValue is returned even when an older
            // serial is stored, so the lookup repeats on the next call.
            if (serial.isEmpty()) return fallbackValue;
            serial = StringUtils.removeSeparators(serial);
            store.setSerial(serial);
        }
        return store.getSerial();
    }

    /**
     * There is no refresh flag; once a non-empty value is stored it is returned on every call.
     */
    public String getMacAddress() {
        if (store.getMacAddress().isEmpty()) {
            String mac = NetworkUtils.getMacAddress(appContext);
            // An empty result is not cached, and the still-empty stored value is returned.
            if (!mac.equals("")) {
                store.setMacAddress(StringUtils.removeSeparators(mac));
                return mac;
            }
        }
        return store.getMacAddress();
    }

    public String getBssidList() {

        if (store.getBssidList().isEmpty()) {
            String bssid = NetworkUtils.getBssidList(appContext);
            // An empty list returns fallbackValue rather than the empty stored value, and is
            // retried next time.
            if (bssid.isEmpty()) return fallbackValue;
            store.setBssidList(StringUtils.removeSeparators(bssid));
            return store.getBssidList();
        }
        return store.getBssidList();
    }

    public String getLanguage() {
        // Read from the current configuration on each call without caching; appContext must be
        // non-null, as there is no check here.
        return appContext.getResources().getConfiguration().locale.getLanguage();
    }

    public String getCountry() {
        return appContext.getResources().getConfiguration().locale.getCountry();
    }

    public String getProxyStatus() {
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");
            // A missing port becomes -1, so "1" requires a proxy host and a parseable port other
            // than -1; a non-numeric port throws NumberFormatException, which is logged and gives
            // "0".
            int port = Integer.parseInt((proxyPort != null ? proxyPort : "-1"));
            return proxyHost != null && port != -1 ? "1" : "0";
        } catch (Throwable t) {
            logError(t);
        }
        return "0";
    }

    /**
     * Only a positive result is cached: "0" is never stored, so a device without a VPN rescans its
     * interfaces on every call.
     */
    public synchronized String getVpnStatus() {
        String vpn = store.getVpnStatus();
        if (vpn.isEmpty()) {
            try {
                Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
                if (enumeration == null) return "0";
                List<NetworkInterface> networkList = Collections.list(enumeration);
                for (NetworkInterface iface : networkList) {
                    // 已启用且有地址的 tun0，或任意 ppp0，视为 VPN
                    if ((iface.isUp() && iface.getInterfaceAddresses().size() != 0 &&
                            "tun0".equals(iface.getName()))
                            || "ppp0".equals(iface.getName())) {
                        store.setVpnStatus("1");
                        return "1";
                    }
                }
            } catch (Throwable t) {
                logError(t);
                return "0";
            }
        } else {
            return store.getVpnStatus();
        }
        return "0";
    }

    /**
     * Builds "[short name,ID]" from the default zone using the standard-time name, e.g.
     * "[CET,Europe/Berlin]", and caches it on the first call. Later changes to the default zone
     * are not picked up.
     */
    public String getTimeZone() {
        String timeZoneInfo = "";
        if (store.getTimeZone().isEmpty()) {
            try {
                TimeZone tz = TimeZone.getDefault();
                String timeZoneDisplayName = tz.getDisplayName(false, TimeZone.SHORT);
                String timeZoneId = tz.getID();
                timeZoneInfo = "[" + timeZoneDisplayName + "," + timeZoneId + "]";
                store.setTimeZone(timeZoneInfo);
            } catch (Throwable t) {
                logError(t);
            }
        } else {
            return store.getTimeZone();
        }
        // After a failure, an empty string is returned and nothing is cached.
        return timeZoneInfo;
    }

    @SuppressLint("MissingPermission")
    public String getWlanMac(boolean shouldRefresh) {
        if (!store.getWlanMac().isEmpty() && !shouldRefresh) {
            return store.getWlanMac();
        }
        if (!PermissionUtils.checkPermission(ACCESS_WIFI_STATE, appContext)) {
            return fallbackValue;
        }
        // Three paths by OS version: exactly Marshmallow reads the sysfs file through a shell
        // command, older versions use WifiInfo.getMacAddress, and newer ones read wlan0's hardware
        // address from NetworkInterface.
        if (VERSION.SDK_INT == VERSION_CODES.M) {
            try {
                Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                InputStreamReader ir = new InputStreamReader(process.getInputStream(), "utf-8");
                LineNumberReader input = new LineNumberReader(ir);
                String wlan = input.readLine();
                if (wlan == null) return fallbackValue;
                if (!wlan.contains(":")) return fallbackValue;
                // Accepts only a colon-separated 17-character address such as "aa:bb:cc:dd:ee:ff".
                if (wlan.length() != 17) return fallbackValue;

                input.close();
                ir.close();
                process.destroy();
                wlan = wlan.replace("=", "").replace("&", "").toLowerCase(Locale.getDefault());
                storeWlanMac(wlan);
                // Returns the Q-and-later field; below Q, storeWlanMac has put fallbackValue there
                // and the MAC itself only in the legacy field.
                return store.getWlanMac();
            } catch (Throwable t) {
                logError(t);
            }
            return fallbackValue;

        } else if (VERSION.SDK_INT < VERSION_CODES.M) {
            try {
                if (appContext == null) return fallbackValue;
                WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(WIFI_SERVICE);
                if (wifiManager == null) return fallbackValue;
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) return fallbackValue;
                String wlan = wifiInfo.getMacAddress();
                wlan = wlan.replace("=", "").replace("&", "").toLowerCase(Locale.getDefault());
                storeWlanMac(wlan);
                return store.getWlanMac();
            } catch (Throwable t) {
                logError(t);
            }
            return fallbackValue;
        } else {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    String nif_name = nif.getName();
                    if (nif_name.equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) return fallbackValue;
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two upper-case hex digits plus a colon, e.g.
                            // {0x0A, 0x1B} gives "0A:1B:", and then the trailing colon is removed
                            // and the result lower-cased.
                            res1.append(String.format("%02X:", b));
                        }

                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        String wlan_6 = res1.toString();
                        wlan_6 = wlan_6.toLowerCase(Locale.getDefault());
                        storeWlanMac(wlan_6);
                        return store.getWlanMac();
                    }
                }
            } catch (Throwable t) {
                logError(t);
            }
            // Also reached when no interface is named wlan0.
            return fallbackValue;
        }
    }

    public String getCachedWlanMac() {
        if (store.getCachedWlanMac().isEmpty()) {
            return fallbackValue;
        }
        return store.getCachedWlanMac();
    }


    /**
     * The list is rebuilt and stored even when permissions are missing; in that case the cached
     * value is "[]", which is not empty, so no rescan happens later without shouldRefresh.
     */
    public String getWifiScanList(boolean shouldRefresh) {
        if (store.getWifiScanList().isEmpty() || shouldRefresh) {
            List<ScanResult> scanResult = scanWifiResults(appContext);
            List<WifiApModel> apList = toWifiApModels(scanResult);

            Gson gson = new Gson();
            String wifiApJson = gson.toJson(apList);
            store.setWifiScanList(wifiApJson);
        }
        return store.getWifiScanList();
    }

    @SuppressLint("MissingPermission")
    private List<ScanResult> scanWifiResults(Context context) {
        ArrayList<ScanResult> result = new ArrayList<>();
        // Needs the Wi-Fi state permission and at least one location permission, otherwise an
        // empty list is returned; these checks use appContext while the lookup below uses the
        // context argument.
        if (!PermissionUtils.checkPermission(ACCESS_WIFI_STATE, appContext)) {
            return result;
        }
        if (!PermissionUtils.checkPermission(ACCESS_COARSE_LOCATION, appContext) &&
                !PermissionUtils.checkPermission(ACCESS_FINE_LOCATION, appContext)) {
            return result;
        }
        if (context == null) return result;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager == null) return result;
        // Returns the results of the system's most recent scan; no new scan is started here.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null) return result;
        return scanResults;
    }

    private List<WifiApModel> toWifiApModels(List<ScanResult> results) {
        List<WifiApModel> resultList = new ArrayList<>();
        if (results != null && results.size() > 0) {
            // 按信号强度从强到弱排序，只取前 3 个
            Collections.sort(results, (first, second) -> second.level - first.level);
            for (int i = 0; i < 3 && i < results.size(); i++) {
                WifiApModel wifiAp = new WifiApModel(results.get(i).SSID, results.get(i).BSSID);
                resultList.add(wifiAp);
            }
            return resultList;
        }
        return resultList;
    }

    // Android 10 及以上与以下版本分别写入不同字段，另一字段置为默认值
    private void storeWlanMac(String value) {
        if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            store.setWlanMac(value);
            store.setLegacyWlanMac(fallbackValue);
        } else {
            store.setWlanMac(fallbackValue);
            store.setLegacyWlanMac(value);
        }
    }
}
