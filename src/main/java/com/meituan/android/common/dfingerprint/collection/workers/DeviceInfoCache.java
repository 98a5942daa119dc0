/*
 * Holds device values as strings in one static map shared across the process, with a get and put
 * pair per value on a fixed key. put with null removes the key, so the getter then reads the empty
 * string, the same as for a key never written. The class is package-private, so only code in this
 * package reads or fills it. Nothing here stops a second put, and a later put overwrites an
 * earlier one.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备信息缓存：系统信息只采集一次，之后从这里读；未采集的值为空字符串。
 */
class DeviceInfoCache {
    /**
     * Static, so values last as long as the class stays loaded and are shared by all threads;
     * ConcurrentHashMap forbids null values, hence the removal in put.
     */
    private static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

    private static String get(String key) {
        String value = cache.get(key);
        // Example: before putBootTime, getBootTime() gives "" rather than null.
        return value == null ? "" : value;
    }

    private static void put(String key, String value) {
        // Example: putCpuCount("8") then putCpuCount(null) makes getCpuCount() read "" again.
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }

    /**
     * Each pair below spells its key in both calls; a typo in one key leaves that getter reading
     * "" for values the other call puts.
     */
    public static String getAccounts() { return get("Accounts"); }
    public static void putAccounts(String value) { put("Accounts", value); }

    public static String getAvailableDataStorage() { return get("AvailableDataStorage"); }
    public static void putAvailableDataStorage(String value) { put("AvailableDataStorage", value); }

    public static String getAvailableExternalStorage() { return get("AvailableExternalStorage"); }
    public static void putAvailableExternalStorage(String value) { put("AvailableExternalStorage", value); }

    public static String getAvailableMemory() { return get("AvailableMemory"); }
    public static void putAvailableMemory(String value) { put("AvailableMemory", value); }

    public static String getBluetoothAddress() { return get("BluetoothAddress"); }
    public static void putBluetoothAddress(String value) { put("BluetoothAddress", value); }

    public static String getBootTime() { return get("BootTime"); }
    public static void putBootTime(String value) { put("BootTime", value); }

    public static String getCpuCount() { return get("CpuCount"); }
    public static void putCpuCount(String value) { put("CpuCount", value); }

    public static String getDensityDpi() { return get("DensityDpi"); }
    public static void putDensityDpi(String value) { put("DensityDpi", value); }

    public static String getHardwareInfo() { return get("HardwareInfo"); }
    public static void putHardwareInfo(String value) { put("HardwareInfo", value); }

    public static String getMemTotal() { return get("MemTotal"); }
    public static void putMemTotal(String value) { put("MemTotal", value); }

    public static String getScreenResolution() { return get("ScreenResolution"); }
    public static void putScreenResolution(String value) { put("ScreenResolution", value); }

    public static String getSensorList() { return get("SensorList"); }
    public static void putSensorList(String value) { put("SensorList", value); }

    public static String getSoftwareInfo() { return get("SoftwareInfo"); }
    public static void putSoftwareInfo(String value) { put("SoftwareInfo", value); }

    public static String getSystemBuildTime() { return get("SystemBuildTime"); }
    public static void putSystemBuildTime(String value) { put("SystemBuildTime", value); }

    public static String getTamperFlag() { return get("TamperFlag"); }
    public static void putTamperFlag(String value) { put("TamperFlag", value); }

    public static String getTotalDataStorage() { return get("TotalDataStorage"); }
    public static void putTotalDataStorage(String value) { put("TotalDataStorage", value); }

    public static String getTotalExternalStorage() { return get("TotalExternalStorage"); }
    public static void putTotalExternalStorage(String value) { put("TotalExternalStorage", value); }

    public static String getUserAgent() { return get("UserAgent"); }
    public static void putUserAgent(String value) { put("UserAgent", value); }
}
