/*
 * Reads telephony and connectivity values from TelephonyManager and ConnectivityManager,
 * normalizes them, and caches eight of them in the inherited store so that later calls return the
 * stored value without asking the system again. One lazily created instance holds the
 * TelephonyManager obtained at construction, and run() fills the cache by calling those eight
 * getters in sequence. Most getters catch Throwable and answer with defaultString when a
 * permission is missing, the manager is absent, the value is null or empty, or a call fails. Data
 * state, network type, connectivity, line number, roaming, data activity and Android ID are read
 * fresh on every call.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;
import com.meituan.android.common.utils.mtguard.PermissionUtils;

/*
 * Collects telephony, SIM and network information and caches it in the store.
 */
public class TelephonyInfoWorker extends BaseWorker {

    /**
     * Set once under the class lock by getInstance, so the context passed on later calls is
     * ignored and the first context's TelephonyManager is kept.
     */
    private static TelephonyInfoWorker instance = null;
    private TelephonyManager telephonyManager = null;
    /**
     * Copied from the inherited fallbackValue when the instance is built and returned as the "not
     * available" answer; getDeviceId and getSubscriberId also treat a cached value equal to it as
     * not cached.
     */
    private final String defaultString = fallbackValue;

    private TelephonyInfoWorker(Context context) {
        super(context);
        // May be null when the service is unavailable. Getters that check it return defaultString,
        // getDataState, getNetworkCountryIso and getNetworkOperator fall into their catch blocks,
        // and isNetworkRoaming reports "0".
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Double-checked creation: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from both constructing one.
     */
    public static TelephonyInfoWorker getInstance(Context context) {
        if (instance == null) {
            synchronized (TelephonyInfoWorker.class) {
                if (instance == null) {
                    instance = new TelephonyInfoWorker(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void run()
    {
        // Return values are discarded; the calls only populate the store, and
        // getNetworkCountryIso(false) keeps any value already cached.
        getDeviceId();
        getSubscriberId();
        getSimSerialNumber();
        getNetworkCountryIso(false);
        getVoiceMailNumber();
        getNetworkOperator();
        getPhoneType();
        getSimCountryIso();
    }

    /**
     * Returns the device ID, for example, the IMEI for GSM and the MEID or ESN for CDMA phones.
     * The value is cached in the store; the default string is returned if it is not available.
     * <p class="note">
     * Requires Permission: READ_PHONE_STATE
     */
    @SuppressLint("MissingPermission")
    public String getDeviceId() {
        // A cached ID counts only if it is non-empty and differs from defaultString; in that case
        // the empty branch falls through to the final return of the stored value.
        if (!store.getDeviceId().isEmpty() && !store.getDeviceId().equals(defaultString)) {
        } else {
            String temp = "";
            if (appContext == null) 
            {
                return defaultString;
            }
            try {
                if (PermissionUtils.checkPermission(android.Manifest.permission.READ_PHONE_STATE, appContext) == true) {
                    if (telephonyManager == null) {
                        return defaultString;
                    } else {
                        // Apps targeting Android 10 (Q) or later never read the device ID and get
                        // defaultString even when READ_PHONE_STATE is granted.
                        if (appContext != null && appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                            return defaultString;
                        }
                    }
                } else {
                    return defaultString;
                }
                temp = telephonyManager.getDeviceId();
                if (temp == null) {
                    return defaultString;
                } else if (temp.length() <= 0) {
                    return defaultString;
                } else if (temp.equals("")) {
                    return defaultString;
                } else if (temp.matches("0+")) {
                    return defaultString;
                } else
                {
                    // Fifteen characters are taken as a complete ID and stored after removing '='
                    // and '&', which keeps the value usable inside key=value&key=value text.
                    if (temp.length() == 15) {
                        store.setDeviceId(temp.replace("=", "").replace("&", ""));
                        return store.getDeviceId();
                    }
                    // 14 digits: append the check digit
                    else if (temp.length() == 14 && temp.matches("[0-9]+") == true) {
                        temp = StringUtils.appendCheckDigit(temp);
                        store.setDeviceId(temp.replace("=", "").replace("&", ""));
                        return store.getDeviceId();
                    }
                    // 16 digits: keep the first 14 and append the check digit
                    else if (temp.length() == 16 && temp.matches("[0-9]+")) {
                        // Example: "1234567890123456" is cut to "12345678901234", and
                        // appendCheckDigit is applied to those fourteen digits, so the last two
                        // digits are dropped.
                        temp = StringUtils.appendCheckDigit(temp.substring(0, 14));
                        store.setDeviceId(temp.replace("=", "").replace("&", ""));
                        return store.getDeviceId();
                    } else {
                        // Any other length, or 14 or 16 characters containing non-digits such as a
                        // hexadecimal MEID, is stored unchanged apart from removing '=' and '&'.
                        store.setDeviceId(temp.replace("=", "").replace("&", ""));
                        return store.getDeviceId();
                    }
                }
            } catch (Throwable e) {
                // On failure nothing new is stored, and the final return hands back whatever the
                // store already held.
                logError(e);
            }
        }
        return store.getDeviceId();
    }

    /**
     * Returns the unique subscriber ID, for example, the IMSI for a GSM phone. Returns the default string if it is not available.
     * <p>
     * Requires Permission: READ_PHONE_STATE
     */

    @SuppressLint("MissingPermission")
    public String getSubscriberId() {
        // Same cache rule as getDeviceId: an empty value or defaultString triggers a fresh read.
        if (!store.getSubscriberId().isEmpty() && !store.getSubscriberId().equals(defaultString)) {
            return store.getSubscriberId();
        }
        // Starting from defaultString lets a denied permission fall through to the final return
        // without touching the store.
        String temp = defaultString;
        try {
            if (appContext == null) {
                return temp;
            }
            if (PermissionUtils.checkPermission(android.Manifest.permission.READ_PHONE_STATE, appContext) == true) {
                // As with the device ID, targets of Android 10 or later get defaultString instead
                // of the IMSI.
                if (appContext != null && appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                    return temp;
                }

                if (telephonyManager == null) {
                    return temp;
                } else {
                    temp = telephonyManager.getSubscriberId();
                    if (temp == null) {
                        return defaultString;
                    } else {
                        // An empty IMSI is still stored here, which the empty-cache check above
                        // treats as not cached, so the next call reads again.
                        temp = temp.replace("=", "").replace("&", "");
                        store.setSubscriberId(temp);
                    }
                }
            }
        } catch (Throwable e) {
            logError(e);
        }
        return temp;
    }

    /**
     * Returns the ISO country code equivalent of the SIM provider's country code.
     */
    public String getSimCountryIso() {
        String temp = defaultString;

        // Unlike getDeviceId, a cached value is not compared with defaultString; any non-empty
        // stored value is returned.
        if (!store.getSimCountryIso().isEmpty()) {
            return store.getSimCountryIso();
        } else {
            try {
                if (telephonyManager == null) {
                    return temp;
                } else {
                    temp = telephonyManager.getSimCountryIso();
                    if (temp == null) {
                        return defaultString;
                    } else if (temp.equals("")) {
                        return defaultString;
                    } else {
                        // Separators are stripped before caching, and the stored form, not the raw
                        // value, is returned.
                        store.setSimCountryIso(StringUtils.removeSeparators(temp));
                        return store.getSimCountryIso();
                    }
                }
            } catch (Throwable e) {
                logError(e);
            }
        }
        return defaultString;
    }

    /**
     * Returns the serial number of the SIM, if applicable. Returns the default string if it is unavailable.
     * <p class="note">
     * Requires Permission: READ_PHONE_STATE
     */
    @SuppressLint("MissingPermission")
    public String getSimSerialNumber() {
        String temp = defaultString;
        if (!store.getSimSerialNumber().isEmpty()) {
            return store.getSimSerialNumber();
        } else {
            try {
                // Without READ_PHONE_STATE, defaultString is returned and nothing is cached, so a
                // later call made after the permission is granted can still fill the store.
                if (PermissionUtils.checkPermission(android.Manifest.permission.READ_PHONE_STATE, appContext) == true) {
                    if (telephonyManager == null) {
                        return temp;
                    } else {
                        temp = telephonyManager.getSimSerialNumber();
                        if (temp == null) {
                            return defaultString;
                        } else if (temp.equals("")) {
                            return defaultString;
                        } else {
                            store.setSimSerialNumber(StringUtils.removeSeparators(temp));
                            return store.getSimSerialNumber();
                        }
                    }
                } else {
                    return temp;
                }
            } catch (Throwable e) {
                logError(e);
            }
        }
        return defaultString;
    }

    /**
     * Returns the voice mail number; the default string if unavailable.
     * <p class="note">
     * Requires Permission: READ_PHONE_STATE
     */
    @SuppressLint("MissingPermission")
    public String getVoiceMailNumber() {
        String temp = defaultString;
        // Once a number is cached it is not read again, so a change made later on the device is
        // not picked up while the store holds a value.
        if (!store.getVoiceMailNumber().isEmpty()) {
            return store.getVoiceMailNumber();
        } else {
            try {
                if (PermissionUtils.checkPermission(android.Manifest.permission.READ_PHONE_STATE, appContext) == true) {
                    if (telephonyManager == null) {
                        return temp;
                    } else {
                        temp = telephonyManager.getVoiceMailNumber();
                        if (temp == null) {
                            return defaultString;
                        } else if (temp.equals("")) {
                            return defaultString;
                        } else {
                            store.setVoiceMailNumber(StringUtils.removeSeparators(temp));
                            return store.getVoiceMailNumber();
                        }
                    }
                } else {
                    return temp;
                }
            } catch (Throwable e) {
                logError(e);
            }
        }
        return defaultString;
    }

    /**
     * Return a constant indicating the current data connection state (cellular).
     */
    @SuppressWarnings("deprecation")
    public String getDataState() {
        String temp = defaultString;
        try {
            // The int code is returned as its decimal string; for example, 2 (DATA_CONNECTED)
            // becomes "2". A null manager ends in the catch, leaving defaultString.
            temp = Integer.toString(telephonyManager.getDataState());
        } catch (Throwable throwable) {
            MTGLogger.error(throwable);
        }
        return temp;
    }

    /**
     * Returns the ISO country code equivalent for the current registered operator's MCC (Mobile Country Code).
     */
    public String getNetworkCountryIso(boolean refreshData) {
        // Passing refreshData true bypasses the cache and overwrites it with the current operator
        // country, which can change while roaming.
        if (!store.getNetworkCountryIso().isEmpty() && refreshData == false) {
            return store.getNetworkCountryIso();
        }
        String temp = defaultString;
        try {
            // With a null manager this throws, and the catch below leads to defaultString.
            temp = telephonyManager.getNetworkCountryIso();
            if (temp == null) {
                return defaultString;
            } else if (temp.equals("")) {
                return defaultString;
            } else {
                store.setNetworkCountryIso(StringUtils.removeSeparators(temp));
                return store.getNetworkCountryIso();
            }
        } catch (Throwable e) {
            logError(e);
        }
        return defaultString;
    }

    /**
     * Returns the type of the active network ("WIFI", "2G", "3G" or "4G"),
     * or the default string if it cannot be determined.
     * <p class="note">
     * Requires Permission: ACCESS_NETWORK_STATE
     */
    @SuppressLint("MissingPermission")
    public String getNetworkType() {
        String networkType = defaultString;
        // The permission is checked before the try, so a missing ACCESS_NETWORK_STATE returns
        // without querying ConnectivityManager.
        if (PermissionUtils.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, appContext) == false) {
            return defaultString;
        }
        try {
            ConnectivityManager conManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager == null) {
                return defaultString;
            }
            NetworkInfo info = conManager.getActiveNetworkInfo();
            // No active network, for example in airplane mode, yields defaultString.
            if (info == null) {
                networkType = defaultString;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = info.getSubtype();

                // Mobile subtypes not listed, such as HSPA, HSUPA, 1xRTT or NR, hit the default
                // branch and leave networkType at defaultString.
                switch (subType) {
                case TelephonyManager.NETWORK_TYPE_CDMA:// CDMA
                case TelephonyManager.NETWORK_TYPE_GPRS:// GPRS
                case TelephonyManager.NETWORK_TYPE_EDGE:// EDGE
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS: // WCDMA
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "4G";
                    break;
                default:
                    break;
                }
            } else {
                networkType = defaultString;
            }
        } catch (Throwable throwable) {
            // On failure the last value assigned, normally defaultString, is returned.
            MTGLogger.error(throwable);
        }
        return networkType;
    }

    /**
     * Check if mobile phone is connected to the Internet.
     * <p class="note">
     * Requires Permission: ACCESS_NETWORK_STATE
     */
    @SuppressLint("MissingPermission")
    public int isNetworkConnected() {
        // Returns a three-way code: 2 without ACCESS_NETWORK_STATE, 1 when the active network is
        // connected, and 0 otherwise, including when an exception is swallowed below.
        if (PermissionUtils.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, appContext) == false) {
            return 2; // No permission.
        }
        try {
            ConnectivityManager conManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager != null) {
                NetworkInfo info = conManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return 1;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Returns the numeric name (MCC+ MNC) of current registered operator.
     */
    public String getNetworkOperator() {
        String temp = defaultString;
        // Caches the MCC+MNC string; for example, "310260" is MCC 310 plus MNC 260. Once cached, a
        // change of operator is not reflected.
        if (!store.getNetworkOperator().isEmpty()) {
            return store.getNetworkOperator();
        } else {
            try {
                temp = telephonyManager.getNetworkOperator();
                if (temp == null) {
                    return defaultString;
                } else if (temp.equals("")) {
                    return defaultString;
                } else {
                    store.setNetworkOperator(StringUtils.removeSeparators(temp));
                    return store.getNetworkOperator();
                }
            } catch (Throwable e) {
                logError(e);
            }
            return defaultString;
        }
    }

    /**
     * Returns the phone type when the SIM is ready.
     */
    public String getPhoneType() {
        if (!store.getPhoneType().isEmpty()) {
            return store.getPhoneType();
        } else {
            try {
                if (telephonyManager == null) {
                    return defaultString;
                } else {
                    // The phone type is read only while the SIM is ready; with no SIM or a locked
                    // SIM nothing is cached and defaultString is returned, so a later call
                    // retries.
                    if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        // Concatenation turns the int, for example 1 for GSM, into a string that
                        // is never empty, so the check below always passes.
                        String temp = "" + telephonyManager.getPhoneType();
                        if (!temp.equals("")) {
                            store.setPhoneType(StringUtils.removeSeparators(temp));

                            return store.getPhoneType();
                        }
                    }
                    return defaultString;
                }
            } catch (Throwable e) {
                logError(e);
            }
        }
        return defaultString;
    }

    /**
     * Returns phone number.
     * <p class="note">
     * Requires Permission: READ_PHONE_STATE
     */
    @SuppressLint("MissingPermission")
    public String getLine1Number() {
        // Not cached. Without the permission this returns defaultString, and an empty number is
        // returned as "" rather than defaultString.
        String temp = defaultString;
        try {
            if (appContext == null) {
                return temp;
            }
            if (PermissionUtils.checkPermission(android.Manifest.permission.READ_PHONE_STATE, appContext) == true) {
                if (telephonyManager == null) {
                    return temp;
                } else {
                    temp = telephonyManager.getLine1Number();
                    if (temp == null) {
                        return defaultString;
                    } else {

                        temp = temp.replace("=", "").replace("&", "");
                    }
                }
            }
        } catch (Throwable e) {
            logError(e);
        }
        return temp;
    }

    /**
     * Whether the device is roaming on the current network.
     */
    public String isNetworkRoaming() {
        boolean isNetworkRoaming = false;
        try {
            // A null manager throws a NullPointerException here, which is caught and reported as
            // "0", the same as not roaming.
            isNetworkRoaming = telephonyManager.isNetworkRoaming();
        } catch (Exception e) {
        }
        return isNetworkRoaming ? "1" : "0";
    }

    /**
     * Return a constant indicating the type of activity on a data connection (cellular).
     */

    @SuppressWarnings("deprecation")
    public String getDataActivity() {
        // Unlike the other getters, any exception from the manager reaches the caller.
        return Integer.toString(telephonyManager.getDataActivity());
    }

    /**
     * Returns the Android ID.
     */
    public String getAndroidId() {
        // Read fresh on each call; a missing setting comes back as null and is passed on
        // unchanged.
        return Settings.System.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
