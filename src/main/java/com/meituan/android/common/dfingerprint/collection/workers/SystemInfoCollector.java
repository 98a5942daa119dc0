/*
 * Gathers device properties (sensors, storage, memory, screen, boot and build times, battery,
 * Bluetooth address, CPU figures, emulator marker files and hardware feature flags) and returns
 * each one as a string. One lazily created instance per process holds the PackageManager used for
 * the feature checks. Most getters first look in DeviceInfoCache and treat an empty string as "not
 * yet collected"; otherwise they read the system service or file, store the result and return it.
 * On failure they log and return the inherited fallbackValue, usually without caching, so a later
 * call tries again. run() fills the cache in one pass, and the CPU usage figures keep static
 * counters between calls.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.meituan.android.common.dfingerprint.collection.models.HardwareInfo;
import com.meituan.android.common.dfingerprint.collection.models.SoftwareInfo;
import com.meituan.android.common.dfingerprint.collection.utils.DeviceIdProvider;
import com.meituan.android.common.dfingerprint.collection.utils.FileSizeCalculator;
import com.meituan.android.common.dfingerprint.collection.utils.HardwareInfoProvider;
import com.meituan.android.common.dfingerprint.collection.utils.SoftwareInfoProvider;
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.dfingerprint.store.LocalDfpStore;
import com.meituan.android.common.mtguard.AesCipher;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;
import com.meituan.android.common.utils.mtguard.MTGUtils;
import com.meituan.android.common.utils.mtguard.PermissionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class SystemInfoCollector extends BaseWorker {
    private PackageManager packageManager = null;

    /**
     * Busy and total tick sums from the aggregate line of /proc/stat, as last accepted by
     * updateCpuStats; they are static, so every caller shares one sampling history.
     */
    private static long workTime;
    private static long totalTime;
    /**
     * The pair that was current before the latest accepted sample; getCpuUsage divides the
     * differences between these and the current pair.
     */
    private static long previousWorkTime;
    private static long previousTotalTime;
    private static SystemInfoCollector instance;

    /**
     * Private so that instances come only from getInstance; the PackageManager is taken once here
     * and reused by every feature-flag getter.
     */
    private SystemInfoCollector(Context context) {
        super(context);
        packageManager = context.getPackageManager();
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two racing threads from both constructing it. Only the first caller's
     * context is kept; contexts passed later are ignored.
     */
    public static SystemInfoCollector getInstance(Context context) {
        if (instance == null) {
            synchronized (SystemInfoCollector.class) {
                if (instance == null) {
                    instance = new SystemInfoCollector(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void run() {
        getSensorList();
        getTotalExternalStorage();
        getScreenResolution();
        getAvailableMemory();
        getSystemBuildTime();
        getTotalDataStorage();
        getMemTotal();
        getUserAgent();
        getCpuDmaLatency();
        getBootTime();
        getTamperFlag();
        getAvailableDataStorage();
        getBluetoothAddress();
        getCpuCount();
        getHardwareInfo();
        getSoftwareInfo();
        getDensityDpi();
    }

    @SuppressLint("MissingPermission")
    public String getAccountNames() {
        // Runs only while the cached value is empty. Without the GET_ACCOUNTS permission it
        // returns the fallback without caching, so once the permission is granted a later call
        // collects the names.
        if (DeviceInfoCache.getAccounts().isEmpty()) {
            if (!PermissionUtils.checkPermission(Manifest.permission.GET_ACCOUNTS, appContext)) {
                return fallbackValue;
            }
            try {
                // Each name is appended with a trailing comma, and that last comma is cut off
                // below; accounts "x" and "y" give "[x," then "[x,y," and finally "[x,y]".
                StringBuilder sb = new StringBuilder("");
                sb.append("[");
                Account[] accounts = AccountManager.get(appContext)
                        .getAccounts();
                for (int i = 0; i < accounts.length; i++) {
                    sb.append(accounts[i].name);
                    sb.append(",");
                }
                // With no accounts the builder holds only "[", so the fallback is returned and
                // nothing is cached.
                if (sb.toString().equals("["))
                    return fallbackValue;
                String temp = sb.toString().substring(0, sb.length() - 1)
                        + "]".replace("=", "").replace("&", "");
                DeviceInfoCache.putAccounts(temp);
                return temp;
            } catch (Throwable error) {
                logError(error);
                return fallbackValue;
            }
        } else {
            return DeviceInfoCache.getAccounts();
        }


    }


    /**
     * Reads MemoryInfo.availMem in bytes. A successful read is not cached, so each call gives a
     * fresh figure. After an exception "0" is cached, and every later call returns that "0".
     */
    public String getAvailableMemory() {
        if (DeviceInfoCache.getAvailableMemory().isEmpty()) {
            try {
                // A missing context gives "0" without touching the cache.
                if (this.appContext == null) {
                    return StringUtils.intToString(0);
                }
                ActivityManager am = (ActivityManager) this.appContext
                        .getSystemService(Context.ACTIVITY_SERVICE);
                if (am == null) {
                    StringUtils.intToString(0);
                }
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                return StringUtils.longToString(mi.availMem);
            } catch (Throwable error) {
                logError(error);
                DeviceInfoCache.putAvailableMemory(StringUtils.intToString(0));
                return DeviceInfoCache.getAvailableMemory();
            }
        } else {
            return DeviceInfoCache.getAvailableMemory();
        }


    }

    /**
     * Formats the display size in pixels as width*height, for example "1080*2340", removes any '&'
     * and caches the result.
     */
    public String getScreenResolution() {
        if (DeviceInfoCache.getScreenResolution().isEmpty()) {
            try {
                if (this.appContext == null) {
                    return fallbackValue;
                }
                DisplayMetrics dm = this.appContext.getResources().getDisplayMetrics();
                String result = (dm.widthPixels + "*" + dm.heightPixels).replace("&", "");
                DeviceInfoCache.putScreenResolution(result);
                return result;
            } catch (Throwable error) {
                logError(error);
                return fallbackValue;
            }
        } else {
            return DeviceInfoCache.getScreenResolution();
        }

    }

    /**
     * Free space on external storage in bytes, computed as block size times available blocks;
     * 4096-byte blocks with 1,000,000 free give "4096000000". Both factors are longs, so the
     * product is formed in 64 bits.
     */
    public String getAvailableExternalStorage() {
        if (DeviceInfoCache.getAvailableExternalStorage().isEmpty()) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                DeviceInfoCache.putAvailableExternalStorage(StringUtils.longToString(blockSize
                        * availableBlocks));
                return DeviceInfoCache.getAvailableExternalStorage();
            } catch (Throwable error) {
                logError(error);
                return fallbackValue;
            }
        } else {
            return DeviceInfoCache.getAvailableExternalStorage();
        }


    }

    /**
     * Same calculation as the free-space getter, but uses the total block count. This one catches
     * only Exception, so an Error thrown here reaches the caller.
     */
    public String getTotalExternalStorage() {
        if (DeviceInfoCache.getTotalExternalStorage().isEmpty()) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                DeviceInfoCache.putTotalExternalStorage(StringUtils.longToString(blockSize
                        * totalBlocks));
                return DeviceInfoCache.getTotalExternalStorage();
            } catch (Exception error) {
                logError(error);
                return fallbackValue;
            }
        } else {
            return DeviceInfoCache.getTotalExternalStorage();
        }


    }

    /**
     * Builds one flat bracketed list in which each sensor contributes eight comma-separated
     * fields: type, name, version, vendor, maximum range, minimum delay, power and resolution. A
     * single sensor could give "[1,A,1,V,19.6,10000,0.13,0.0012]". A null or empty sensor list
     * returns the fallback uncached.
     */
    public String getSensorList() {
        if (DeviceInfoCache.getSensorList().isEmpty()) {
            try {
                if (this.appContext == null) {
                    return fallbackValue;
                }
                SensorManager sensorManager = (SensorManager) this.appContext
                        .getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager == null) {
                    return fallbackValue;
                }
                List<Sensor> sensorList = sensorManager
                        .getSensorList(Sensor.TYPE_ALL);
                StringBuilder builder = new StringBuilder();
                builder.append("[");
                if (sensorList == null) {
                    return fallbackValue;
                }
                if (sensorList.size() <= 0) {
                    return fallbackValue;
                }
                for (Sensor sensor : sensorList) {
                    builder.append(sensor.getType());
                    builder.append(",");
                    builder.append(sensor.getName());
                    builder.append(",");
                    builder.append(sensor.getVersion());
                    builder.append(",");
                    builder.append(sensor.getVendor());
                    builder.append(",");
                    builder.append(sensor.getMaximumRange());
                    builder.append(",");
                    builder.append(sensor.getMinDelay());
                    builder.append(",");
                    builder.append(sensor.getPower());
                    builder.append(",");
                    builder.append(sensor.getResolution());
                    builder.append(",");
                }
                // Cuts off the trailing comma left by the last sensor before the closing bracket
                // is added.
                String result = builder.toString().substring(0, builder.length() - 1)
                        + "]".replace("&", "").replace("=", "");
                DeviceInfoCache.putSensorList(result);
                return DeviceInfoCache.getSensorList();
            } catch (Throwable error) {
                logError(error);
                return fallbackValue;
            }
        } else {
            return DeviceInfoCache.getSensorList();
        }

    }

    /**
     * @return max cpu freq
     */
    public synchronized String getCpuMaxFreq() {
        // Reads only cpu0's value on every call, with no caching. The sysfs file reports the
        // frequency in kHz.
        return FileSizeCalculator.readFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    /**
     * Collects the hardware details once through HardwareInfoProvider and serializes them with
     * Gson. The JSON is cached whatever its content, and the fallback is returned only when the
     * JSON is an empty string.
     */
    public String getHardwareInfo() {
        String json;
        if (DeviceInfoCache.getHardwareInfo().isEmpty()) {
            HardwareInfo hardwareInfo = HardwareInfoProvider.collect(appContext);
            Gson gson = new Gson();
            json = gson.toJson(hardwareInfo);
            DeviceInfoCache.putHardwareInfo(json);
        } else {
            json = DeviceInfoCache.getHardwareInfo();
        }

        return json.equals("") ? fallbackValue : json;
    }

    /**
     * Same flow as the hardware getter, applied to the software details.
     */
    public String getSoftwareInfo() {
        String json;
        if (DeviceInfoCache.getSoftwareInfo().isEmpty()) {
            SoftwareInfo softwareInfo = SoftwareInfoProvider.collect(appContext);
            Gson gson = new Gson();
            json = gson.toJson(softwareInfo);
            DeviceInfoCache.putSoftwareInfo(json);
        } else {
            json = DeviceInfoCache.getSoftwareInfo();
        }
        return json.equals("") ? fallbackValue : json;
    }

    public String getDeviceId() {
        // Delegates entirely to DeviceIdProvider; nothing is cached here.
        return DeviceIdProvider.getDeviceId();
    }

    /**
     * Has no try block, so an exception from the display metrics reaches the caller. A 440-dpi
     * screen caches "440".
     */
    public String getDensityDpi() {
        if (DeviceInfoCache.getDensityDpi().isEmpty()) {
            DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
            DeviceInfoCache.putDensityDpi(StringUtils.intToString(displayMetrics.densityDpi));
        }
        return DeviceInfoCache.getDensityDpi();
    }

    /**
     * Uses the http.agent system property with '=' and '&' removed. If the property is null, the
     * replace call throws; the throw is caught, and the fallback is returned without caching.
     */
    public String getUserAgent() {
        if (DeviceInfoCache.getUserAgent().isEmpty()) {
            String userAgent = fallbackValue;
            try {
                userAgent = System.getProperty("http.agent").replace("=", "").replace("&", "");
                DeviceInfoCache.putUserAgent(userAgent);
            } catch (Throwable error) {
                logError(error);
                return userAgent;
            }
            return userAgent;
        } else {
            return DeviceInfoCache.getUserAgent();
        }


    }


    public String getQemuPipeFlag() {
        // The /dev/qemu_pipe device node exists on QEMU-based Android emulators, so "1" marks a
        // likely emulator; the check is repeated on every call.
        if ((new File("/dev/qemu_pipe")).exists()) {
            return "1";
        } else {
            return "0";
        }
    }


    public String getQemuTraceFlag() {
        String result = "0";
        String[] path = {"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace"};
        // Stops at the first path that exists, so "1" means at least one of the two marker files
        // is present.
        for (String item : path) {
            if ((new File(item)).exists()) {
                result = "1";
                break;
            }
        }
        return result;
    }

    public String getMiscInfo() {
        // From Android O (API 26) on it returns the fallback without reading /proc/misc.
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            return fallbackValue;
        }
        return FileSizeCalculator.readFile("/proc/misc");
    }

    public String getCpuDmaLatency() {
        // Returns the raw uevent text of the cpu_dma_latency device on every call, with no
        // caching.
        return FileSizeCalculator.readFile("/sys/devices/virtual/misc/cpu_dma_latency/uevent");
    }

    public String getBootTime() {
        if (DeviceInfoCache.getBootTime().isEmpty()) {
            String bootTime = "0";
            try {
                // Wall-clock time minus the time elapsed since boot gives the boot instant. With
                // now at 10,000,000 ms and 4,000,000 ms since boot, this gives 6,000,000 ms, which
                // is stored as "6000" seconds.
                final long bootTimestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime();

                bootTime = StringUtils.longToString((bootTimestamp / 1000));

            } catch (Throwable error) {
                logError(error);
            }
            // Cached even when the calculation failed, so a failure leaves "0" for the rest of the
            // process.
            DeviceInfoCache.putBootTime(bootTime);
            return bootTime;
        } else {
            return DeviceInfoCache.getBootTime();
        }

    }

    public String getCurrentTime() {
        // Milliseconds since the epoch, read fresh on every call.
        return StringUtils.longToString(System.currentTimeMillis());
    }


    public String getTamperFlag() {
        // Asks AesCipher once and caches "1" or "0"; later changes in its answer are not seen.
        if (DeviceInfoCache.getTamperFlag().isEmpty()) {
            if (AesCipher.isTampered()) {
                DeviceInfoCache.putTamperFlag("1");
            } else {
                DeviceInfoCache.putTamperFlag("0");
            }
        }
        return DeviceInfoCache.getTamperFlag();
    }

    /**
     * Free space on the data partition in bytes, computed as block size times available blocks; it
     * is cached on success and falls back uncached on error.
     */
    public String getAvailableDataStorage() {
        if (DeviceInfoCache.getAvailableDataStorage().isEmpty()) {
            try {
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                DeviceInfoCache.putAvailableDataStorage(StringUtils.longToString(blockSize
                        * availableBlocks));
                return DeviceInfoCache.getAvailableDataStorage();
            } catch (Throwable error) {
                logError(error);
                return fallbackValue;
            }
        } else {
            return DeviceInfoCache.getAvailableDataStorage();
        }

    }

    public String getBatteryDrain() {
        // Passing a null receiver returns the current sticky battery-changed intent without
        // registering anything.
        Intent intent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return "1";
        } else {
            long b = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // A missing intent or a level of 0 (also the default when the extra is absent) yields
            // "1" and leaves the stored level unchanged.
            if (b == 0) {
                return "1";
            }
            // The last seen level persists in LocalDfpStore, where -1 means no level was stored
            // yet. The first call only records the level and returns "1". After that the result is
            // the previous level minus the current one: 80 then 75 gives "5", and charging from 75
            // to 80 gives "-5".
            LocalDfpStore localDfpStore = LocalDfpStore.getInstance(appContext);
            long tb = localDfpStore.getLastB();
            if (tb == -1) {
                localDfpStore.setLastB(b);
                return "1";
            }
            localDfpStore.setLastB(b);
            return tb - b + "";
        }

    }

    /**
     * Formats the battery status code and level as "[status,level]", for example "[2,64]". An
     * absent extra shows as 0, and the value is not cached.
     */
    public String getBatteryStatus() {
        try {
            if (this.appContext == null) {
                return fallbackValue;
            }
            Intent batteryStatus = this.appContext.registerReceiver(null, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus == null) {
                return fallbackValue;
            }
            int state = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(state);
            sb.append(",");
            sb.append(level);
            sb.append("]");
            return sb.toString().replace("=", "").replace("&", "");
        } catch (Throwable error) {
            logError(error);
            return fallbackValue;
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public String getBluetoothAddress() {
        if (DeviceInfoCache.getBluetoothAddress().isEmpty()) {
            try {
                if (!PermissionUtils.checkPermission(Manifest.permission.BLUETOOTH, appContext)) {
                    return fallbackValue;
                }
                if (VERSION.SDK_INT >= VERSION_CODES.M) {
                    String btAddr = Settings.Secure.getString(appContext.getContentResolver(), "bluetooth_address");
                    if (btAddr == null) {
                        return fallbackValue;
                    }
                    if (btAddr.isEmpty()) {
                        return fallbackValue;
                    }
                    DeviceInfoCache.putBluetoothAddress(btAddr.toLowerCase(Locale.getDefault()));
                    return btAddr.toLowerCase(Locale.getDefault());
                } else {
                    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (btAdapter == null) {
                        return fallbackValue;
                    }
                    if (!btAdapter.isEnabled()) {
                        return fallbackValue;
                    }
                    String btAddress = btAdapter.getAddress();
                    if (btAddress == null) {
                        return fallbackValue;
                    }
                    if (btAddress.isEmpty()) {
                        return fallbackValue;
                    }
                    DeviceInfoCache.putBluetoothAddress(btAddress.toLowerCase(Locale.getDefault()));
                    return btAddress.toLowerCase(Locale.getDefault());
                }
            } catch (Throwable error) {
                logError(error);
                return fallbackValue;
            }
        } else {
            return DeviceInfoCache.getBluetoothAddress();
        }

    }

    public String getScreenBrightness() {
        try {
            if (this.appContext == null) {
                StringUtils.floatToString(0);
            }
            // The brightness setting runs from 0 to 255 and is scaled to a fraction of full; a
            // setting of 128 gives about 0.502. Any failure, such as a missing setting, returns 0
            // formatted as a float.
            int screenBrightnessInt = Settings.System
                    .getInt(appContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
            final float br = screenBrightnessInt / (float) 255;
            return StringUtils.floatToString(br);
        } catch (Throwable error) {
            logError(error);
            return StringUtils.floatToString(0);
        }
    }

    /**
     * Takes the first line of /proc/meminfo, such as "MemTotal:  3800000 kB". Splitting on
     * whitespace puts the number in the second token, and it is multiplied by 1024 to get bytes:
     * 3,800,000 kB becomes "3891200000".
     */
    public String getMemTotal() {
        if (DeviceInfoCache.getMemTotal().isEmpty()) {
            try {
                String filename = "/proc/meminfo";
                long memTotal;
                BufferedReader br = new BufferedReader(
                        new FileReader(filename), 8192);
                memTotal = Long.valueOf(br.readLine().split("\\s+")[1])
                        .intValue();
                br.close();
                DeviceInfoCache.putMemTotal(StringUtils.longToString(memTotal * 1024));
                return DeviceInfoCache.getMemTotal();
            } catch (Throwable error) {
                logError(error);
                return fallbackValue;
            }
        } else {
            return DeviceInfoCache.getMemTotal();
        }


    }

    /**
     * Total size of the data partition in bytes, computed as block size times block count; it is
     * cached on success and falls back uncached on error.
     */
    public String getTotalDataStorage() {
        if (DeviceInfoCache.getTotalDataStorage().isEmpty()) {
            try {
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                DeviceInfoCache.putTotalDataStorage(StringUtils.longToString(blockSize
                        * totalBlocks));
                return DeviceInfoCache.getTotalDataStorage();
            } catch (Throwable error) {
                logError(error);
                return fallbackValue;
            }
        } else {
            return DeviceInfoCache.getTotalDataStorage();
        }

    }

    public String getVolumePercent() {
        // Integer percentage of the system stream volume; level 5 of a maximum of 7 gives 500 / 7
        // = 71. The value is not cached.
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        return StringUtils.intToString((currentVolume * 100 / maxVolume));
    }

    /**
     * Counts the lines of /proc/cpuinfo that start with "processor", so eight such lines give "8".
     * A file with no lines still caches "0". On an exception "0" is returned without caching, and
     * the reader is closed quietly in either case.
     */
    public String getCpuCount() {
        if (DeviceInfoCache.getCpuCount().isEmpty()) {
            String result = "0";
            BufferedReader br = null;
            String line;
            int count = 0;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));

                while ((line = br.readLine()) != null) {
                    if (line.startsWith("processor")) {
                        count++;
                    }
                    result = StringUtils.intToString(count);
                }
                DeviceInfoCache.putCpuCount(result);
            } catch (Throwable error) {
                MTGLogger.error(error);
                return "0";
            } finally {
                MTGUtils.closeQuietly(br);
            }
            return result;
        } else {
            return DeviceInfoCache.getCpuCount();
        }

    }

    public String getSystemBuildTime() {
        // Caches the modification time of /system/build.prop in milliseconds since the epoch. If
        // the file is absent, the fallback is returned uncached.
        if (DeviceInfoCache.getSystemBuildTime().isEmpty()) {
            try {
                File prop = new File("/system/build.prop");
                if (!prop.exists()) {
                    return fallbackValue;
                }
                DeviceInfoCache.putSystemBuildTime(String.valueOf(prop.lastModified()));
                return DeviceInfoCache.getSystemBuildTime();
            } catch (Throwable e) {
                MTGLogger.error(e);
                return fallbackValue;
            }
        } else {
            return DeviceInfoCache.getSystemBuildTime();
        }

    }

    public String getBatteryVoltage() {
        // Reports only whether the sysfs voltage file is readable, as a flag, not the voltage
        // itself.
        return StringUtils.booleanToFlag(FileSizeCalculator.isReadable("/sys/class/power_supply/battery/voltage_now"));
    }

    public String getBatteryTemperature() {
        // Like the voltage check, this flags only whether the temperature file is readable.
        return StringUtils.booleanToFlag(FileSizeCalculator.isReadable("/sys/class/power_supply/battery/temp"));
    }

    public String getWifiSupport() {
        // Each feature getter below returns a flag built from PackageManager.hasSystemFeature and
        // is evaluated on every call.
        return StringUtils.booleanToFlag(packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI));
    }

    public String getBleSupport() {
        // Bluetooth LE is reported as absent below Android 4.3 (API 18) without querying the
        // PackageManager.
        if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN_MR2) {
            return StringUtils.booleanToFlag(false);
        } else {
            return StringUtils.booleanToFlag(packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
        }
    }

    public String getBluetoothSupport() {
        return StringUtils.booleanToFlag(packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH));
    }

    public String getTelephonySupport() {
        return StringUtils.booleanToFlag(packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
    }

    public String getUsbAccessorySupport() {
        return StringUtils.booleanToFlag(packageManager.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY));
    }

    public String getGpsSupport() {
        return StringUtils.booleanToFlag(packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
    }

    public String getNfcSupport() {
        return StringUtils.booleanToFlag(packageManager.hasSystemFeature(PackageManager.FEATURE_NFC));
    }

    public String getCpuUsage() {
        // From Android O on it returns the fallback. Otherwise it samples /proc/stat and divides
        // the busy-tick difference by the total-tick difference between the last two accepted
        // samples. For example, previous values of 4,000 busy and 10,000 total with current values
        // of 4,300 and 10,500 give 300 / 500 = "0.6". On the first sample the previous values are
        // 0, so the ratio covers the whole time since boot.
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            return fallbackValue;
        }
        updateCpuStats();

        double prevUsage = (double) (workTime - previousWorkTime);
        double totalUsage = (double) (totalTime - previousTotalTime);

        // Intervals of 100 total ticks or fewer return "0" rather than a ratio from too few ticks.
        if (totalUsage > 100) {
            return Double.toString(prevUsage / totalUsage);
        }
        return "0";
    }

    private static void updateCpuStats() {
        // Returns without reading from Android O on, which leaves the static counters unchanged.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));

            String string = reader.readLine();
            // The aggregate line starts with "cpu" followed by two spaces, so splitting on a
            // single space leaves an empty token at index 1, and the counters start at index 2.
            String[] parts = string.split(" ");

            long user = Long.parseLong(parts[2]);
            long nice = Long.parseLong(parts[3]);
            long system = Long.parseLong(parts[4]);
            long idle = Long.parseLong(parts[5]);
            long iowait = Long.parseLong(parts[6]);
            long irq = Long.parseLong(parts[7]);
            long softirq = Long.parseLong(parts[8]);

            // Busy time is every counted field except idle, so iowait, irq and softirq count as
            // work.
            long total = user + nice + system + idle + iowait + irq + softirq;
            long work = total - idle;

            // A sample is kept only when total and busy ticks have both grown by more than 100.
            // Otherwise the older pair stays, and getCpuUsage reports the last interval that was
            // long enough.
            if (total - totalTime > 100 && work - workTime > 100) {
                // save current values as "previous"
                previousTotalTime = totalTime;
                previousWorkTime = workTime;

                totalTime = total;
                workTime = work;
            }

            reader.close();
        } catch (Throwable e) {
            MTGLogger.error(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch(IOException e) {
                MTGLogger.error(e);
            }
        }
    }
}
