/*
 * Keeps collected fingerprint values as strings in one map inside a process-wide singleton, each
 * getter and setter pair sharing one fixed key. Setting null removes the key, so the getter reads
 * the empty string again. Callers can't tell a never-set value from one set to the empty string.
 * Single-key reads and writes may come from many threads, but nothing updates two keys as one
 * step.
 */
package com.meituan.android.common.dfingerprint.store;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The values the collectors found in this process, kept so each is gathered once; an unknown
 * value reads as the empty string.
 */
public class FingerprintStore {
    /**
     * Created when the class loads; every caller shares this one instance.
     */
    private static final FingerprintStore instance = new FingerprintStore();

    /**
     * ConcurrentHashMap rejects null values, which is why set removes the key instead of storing
     * null.
     */
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    private FingerprintStore() {
    }

    public static FingerprintStore getInstance() {
        return instance;
    }

    private String get(String key) {
        String value = values.get(key);
        // A missing key gives ""; e.g. getSerial() before any setSerial gives "" rather than null.
        return value == null ? "" : value;
    }

    private void set(String key, String value) {
        // Example: setSerial("abc") then setSerial(null) leaves getSerial() returning "".
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Each line below pairs a getter and a setter on the key spelled in both calls; changing one
     * key string without the other splits the pair.
     */
    public String getCacheSize() { return get("cacheSize"); }
    public void setCacheSize(String value) { set("cacheSize", value); }

    public String getFirstInstallTime() { return get("firstInstallTime"); }
    public void setFirstInstallTime(String value) { set("firstInstallTime", value); }

    public String getUserAppList() { return get("userAppList"); }
    public void setUserAppList(String value) { set("userAppList", value); }

    public String getSystemAppList() { return get("systemAppList"); }
    public void setSystemAppList(String value) { set("systemAppList", value); }

    public String getRunningProcesses() { return get("runningProcesses"); }
    public void setRunningProcesses(String value) { set("runningProcesses", value); }

    public String getDeviceId() { return get("deviceId"); }
    public void setDeviceId(String value) { set("deviceId", value); }

    public String getWifiInfo() { return get("wifiInfo"); }
    public void setWifiInfo(String value) { set("wifiInfo", value); }

    public String getIpAddress() { return get("ipAddress"); }
    public void setIpAddress(String value) { set("ipAddress", value); }

    public String getSerial() { return get("serial"); }
    public void setSerial(String value) { set("serial", value); }

    public String getMacAddress() { return get("macAddress"); }
    public void setMacAddress(String value) { set("macAddress", value); }

    public String getBssidList() { return get("bssidList"); }
    public void setBssidList(String value) { set("bssidList", value); }

    public String getVpnStatus() { return get("vpnStatus"); }
    public void setVpnStatus(String value) { set("vpnStatus", value); }

    public String getTimeZone() { return get("timeZone"); }
    public void setTimeZone(String value) { set("timeZone", value); }

    /**
     * Kept under its own key, apart from the value written by setLegacyWlanMac.
     */
    public String getWlanMac() { return get("wlanMac"); }
    public void setWlanMac(String value) { set("wlanMac", value); }

    /** The MAC address read the legacy way (from the Wi-Fi service), kept beside the current one. */
    public String getCachedWlanMac() { return get("legacyWlanMac"); }
    /**
     * Writes the key that getCachedWlanMac reads; the two method names differ but share the key
     * "legacyWlanMac".
     */
    public void setLegacyWlanMac(String value) { set("legacyWlanMac", value); }

    public String getWifiScanList() { return get("wifiScanList"); }
    public void setWifiScanList(String value) { set("wifiScanList", value); }

    public String getSubscriberId() { return get("subscriberId"); }
    public void setSubscriberId(String value) { set("subscriberId", value); }

    public String getSimCountryIso() { return get("simCountryIso"); }
    public void setSimCountryIso(String value) { set("simCountryIso", value); }

    public String getSimSerialNumber() { return get("simSerialNumber"); }
    public void setSimSerialNumber(String value) { set("simSerialNumber", value); }

    public String getVoiceMailNumber() { return get("voiceMailNumber"); }
    public void setVoiceMailNumber(String value) { set("voiceMailNumber", value); }

    public String getNetworkCountryIso() { return get("networkCountryIso"); }
    public void setNetworkCountryIso(String value) { set("networkCountryIso", value); }

    public String getNetworkOperator() { return get("networkOperator"); }
    public void setNetworkOperator(String value) { set("networkOperator", value); }

    public String getPhoneType() { return get("phoneType"); }
    public void setPhoneType(String value) { set("phoneType", value); }
}
