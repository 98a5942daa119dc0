/*
 * Reads device identity and build details for fingerprint collection. Dynamic values come from
 * Android system properties through a reflective lookup, and static values come from
 * android.os.Build fields. One lazily created instance is shared, and the Context from the first
 * getInstance call is kept and used only by getSerialNumber. Most static getters pass their Build
 * value through StringUtils.removeSeparators. Property getters return "unknown" when the property
 * is empty or the lookup throws.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;
import com.meituan.android.common.utils.mtguard.PermissionUtils;

import java.lang.reflect.Method;

import static android.Manifest.permission.READ_PHONE_STATE;

public class DeviceInfoWorker {
    /**
     * Set on the first getInstance call; every later call gets this object and its Context
     * argument is ignored.
     */
    private static DeviceInfoWorker instance;
    private Context context;

    /**
     * A null Context leaves context null, so getSerialNumber on Android O and later throws inside
     * its try and returns "unknown".
     */
    private DeviceInfoWorker(Context ctx) {
        if (ctx != null) context = ctx;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static DeviceInfoWorker getInstance(Context ctx) {
        if (instance == null) {
            synchronized (DeviceInfoWorker.class) {
                if (instance == null) {
                    instance = new DeviceInfoWorker(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Calls the hidden SystemProperties.get(String) by reflection; passing the Class as receiver
     * works because get is static. Any failure, such as a missing class or method, is logged and
     * mapped to "unknown", and an empty result is also turned into "unknown".
     */
    private String getSystemProperty(String propKey) {
        String propValue = "";

        try {
            Class<?> systemProps = Class.forName("android.os.SystemProperties");
            Method get = systemProps.getDeclaredMethod("get", String.class);
            propValue = (String) get.invoke(systemProps, propKey);
        } catch (Throwable e) {
            MTGLogger.error(e);
            return "unknown";
        }

        return propValue.equals("") ? "unknown" : propValue;
    }

    //Dynamic Properties
    public String getRoSecure() {
        return getSystemProperty("ro.secure");
    }

    public String getDebuggable() {
        return getSystemProperty("ro.debuggable");
    }

    public String getUsbConfig() {
        return getSystemProperty("persist.sys.usb.config");
    }

    public String getUsbConfigSystem() {
        return getSystemProperty("sys.usb.config");
    }

    public String getUsbState() {
        return getSystemProperty("sys.usb.state");
    }

    public String getWifiInterface() {
        return getSystemProperty("wifi.interface");
    }

    public String getSimState() {
        String simstate = getSystemProperty("gsm.sim.state");
        // The property may hold one comma-separated entry per SIM slot, e.g. "READY,ABSENT" gives
        // "READY"; "unknown" has no comma and is returned whole.
        return simstate.split(",")[0];
    }

    public String getSimStateSlot2() {
        String simstate = getSystemProperty("gsm.sim.state");
        String[] simStateArray = simstate.split(",");
        // With two entries, e.g. "READY,ABSENT", slot 2 is "ABSENT"; with a single entry the
        // separate gsm.sim.state.2 property is read instead.
        simstate = simStateArray.length > 1 ? simStateArray[1] : getSystemProperty("gsm.sim.state.2");
        return simstate;
    }

    public String getBasebandVersion() {
        return getSystemProperty("gsm.version.baseband");
    }

    public String getRilVersion() {
        return getSystemProperty("gsm.version.ril-impl");
    }

    //Static Properties
    public String getBootloader() {
        String bootloader = Build.BOOTLOADER;
        bootloader = StringUtils.removeSeparators(bootloader);
        return bootloader;
    }

    public String getDevice() {
        return Build.DEVICE;
    }

    public String getModel() {
        String model = Build.MODEL;
        model = StringUtils.removeSeparators(model);
        return model;
    }

    public String getRadio() {
        String radio = Build.RADIO;
        radio = StringUtils.removeSeparators(radio);
        return radio;
    }

    public String getOsVersion() {
        // Strips only '=' and '&' directly instead of going through StringUtils.removeSeparators.
        return Build.VERSION.RELEASE.replace("=", "").replace("&", "");
    }

    public String getBoard() {
        String board = Build.BOARD;
        board = StringUtils.removeSeparators(board);
        return board;
    }

    public String getBrand() {
        String brand = Build.BRAND;
        brand = StringUtils.removeSeparators(brand);
        return brand;
    }

    public String getAbis() {
        StringBuilder sb = new StringBuilder();
        // SUPPORTED_ABIS is available from Lollipop; older releases only expose the primary and
        // secondary CPU_ABI fields.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : android.os.Build.SUPPORTED_ABIS) {
                sb.append(abi);
                sb.append(",");
            }
        } else {
            String cpuabi = android.os.Build.CPU_ABI;
            String cpuabi2 = android.os.Build.CPU_ABI2;
            sb.append(cpuabi);
            sb.append(",");
            sb.append(cpuabi2);
            sb.append(",");
        }
        String cpuabis = sb.toString();
        // Drops the comma appended after the last entry, e.g. "arm64-v8a,armeabi-v7a," becomes
        // "arm64-v8a,armeabi-v7a"; an empty builder stays an empty string.
        cpuabis = cpuabis.endsWith(",") ? cpuabis.substring(0, cpuabis.lastIndexOf(",")) : cpuabis;
        cpuabis = StringUtils.removeSeparators(cpuabis);
        return cpuabis;
    }

    public String getDisplay() {
        String display = Build.DISPLAY;
        display = StringUtils.removeSeparators(display);
        return display;
    }

    public String getFingerprint() {
        String fingerprint = Build.FINGERPRINT;
        fingerprint = StringUtils.removeSeparators(fingerprint);
        return fingerprint;
    }

    public String getHardware() {
        String hardware = Build.HARDWARE;
        hardware = StringUtils.removeSeparators(hardware);
        return hardware;
    }

    public String getHost() {
        String host = Build.HOST;
        host = StringUtils.removeSeparators(host);
        return host;
    }

    public String getBuildId() {
        String id = Build.ID;
        id = StringUtils.removeSeparators(id);
        return id;
    }

    public String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        manufacturer = StringUtils.removeSeparators(manufacturer);
        return manufacturer;
    }

    public String getProduct() {
        String product = Build.PRODUCT;
        product = StringUtils.removeSeparators(product);
        return product;
    }

    @SuppressLint("MissingPermission")
    public String getSerialNumber() {
        String serialNumber = "unknown";
        try {
            // Below Android O the Build.SERIAL field is read directly, with no permission check.
            if (VERSION.SDK_INT < VERSION_CODES.O) {
                serialNumber = Build.SERIAL;
                serialNumber = StringUtils.removeSeparators(serialNumber);
            } else {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                int appTargetSdkVersion = applicationInfo.targetSdkVersion;
                // Apps targeting Android Q or later get "unknown" without Build.getSerial being
                // called.
                if (appTargetSdkVersion >= VERSION_CODES.Q) {
                    return serialNumber;
                } else {
                    // Between O and a Q target, Build.getSerial runs only when READ_PHONE_STATE is
                    // granted; otherwise the initial "unknown" is returned, and any exception also
                    // yields "unknown".
                    if (PermissionUtils.checkPermission(READ_PHONE_STATE, context)) {
                        serialNumber = Build.getSerial();
                        serialNumber = StringUtils.removeSeparators(serialNumber);
                        return serialNumber;
                    }
                }
            }
        } catch (Exception e) {
            return "unknown";
        }
        return serialNumber;
    }

    public String getTags() {
        String tags = Build.TAGS;
        tags = StringUtils.removeSeparators(tags);
        return tags;
    }

    public String getBuildType() {
        String type = Build.TYPE;
        type = StringUtils.removeSeparators(type);
        return type;
    }

    public String getUser() {
        String user = Build.USER;
        user = StringUtils.removeSeparators(user);
        return user;
    }
}
