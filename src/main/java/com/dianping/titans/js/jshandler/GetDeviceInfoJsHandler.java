/*
 * Collects basic device facts (OS, manufacturer, model, battery, MAC and a device id) into one
 * JSON reply. The MAC and the id are empty without READ_PHONE_STATE, and privacy mode changes
 * both. The device id is resolved once per process into a static field. It comes either from a
 * cache file keyed by a build fingerprint or from TelephonyManager, and the cache file is
 * rewritten or deleted to match.
 */
package com.dianping.titans.js.jshandler;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sankuai.meituan.android.knb.KnbManager;
import com.sankuai.meituan.android.knb.util.DeviceInfo;
import com.sankuai.meituan.android.knb.util.PrivacyHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class GetDeviceInfoJsHandler extends BaseJsHandler {
    /**
     * Shared by all instances, so after the first resolution every later call returns the same
     * value without touching disk or telephony.
     */
    private static String imei;

    public int jsHandlerType() {
        return 1;
    }

    public void exec() {
        JSONObject json = new JSONObject();
        try {
            Context context = jsHost().getContext();
            json.put("os", "Android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("idfa", "");
            json.put("idfv", "");
            json.put("battery", DeviceInfo.getBatteryLevel(context));
            // Any throw while filling fields leaves the later keys unset, but the partial object
            // is still sent.
            json.put("mac", mac(context));
            json.put("imei", imei());
        } catch (Throwable th) {
        }
        jsCallback(json);
    }

    private String imei() {
        if (!isPermissionGranted(jsHost().getContext(), Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        // In privacy mode the app token is returned instead. It is not stored in the static field,
        // so this check runs on every call.
        if (PrivacyHelper.isPrivacyMode()) {
            KnbManager.AppInfoProvider appInfo = KnbManager.getAppInfo();
            if (appInfo != null) {
                return appInfo.getToken();
            }
        }
        if (imei == null) {
            // Newlines are replaced because the cache file uses them as separators. The file holds
            // "fingerprint\nid\n".
            String myfingerprint = Build.VERSION.RELEASE + ";" + Build.MODEL + ";" + Build.BRAND;
            if (myfingerprint.length() > 64) {
                myfingerprint = myfingerprint.substring(0, 64);
            }
            if (myfingerprint.indexOf(10) >= 0) {
                myfingerprint = myfingerprint.replace('\n', ' ');
            }
            FileInputStream fis;
            String fingerprint = null;
            String oldImei = null;
            try {
                fis = new FileInputStream(new File(jsHost().getContext().getCacheDir(), "cached_imei"));
                byte[] buffer = new byte[1024];
                try {
                    // At most 1024 bytes are read. A missing file, an empty file or a missing
                    // separator throws and is swallowed, so fingerprint stays null and the cache
                    // is treated as a miss.
                    int n = fis.read(buffer);
                    String s = new String(buffer, 0, n, "UTF-8");
                    int i = s.indexOf(10);
                    fingerprint = s.substring(0, i);
                    int imeiStart = i + 1;
                    oldImei = s.substring(imeiStart, s.indexOf(10, imeiStart));
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
            }
            // The cached id is only reused when it was stored for the same device fingerprint
            if (myfingerprint.equals(fingerprint)) {
                imei = oldImei;
            } else {
                imei = null;
            }
            if (imei == null) {
                try {
                    imei = ((TelephonyManager) jsHost().getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    if (imei != null) {
                        // Ids shorter than 8 characters are rejected, so "12345" becomes null.
                        if (imei.length() >= 8) {
                            // Ids made of a single repeated character are treated as invalid
                            boolean allSameChar = true;
                            char firstChar = imei.charAt(0);
                            int length = imei.length();
                            for (int i = 0; i < length; i++) {
                                if (firstChar != imei.charAt(i)) {
                                    allSameChar = false;
                                    break;
                                }
                            }
                            if (allSameChar) {
                                imei = null;
                            }
                        } else {
                            imei = null;
                        }
                    }
                } catch (Exception ex) {
                }
                // A valid id is cached under the current fingerprint. Otherwise any stale cache
                // file is deleted so it cannot be reused.
                if (imei != null) {
                    try {
                        FileOutputStream fos = new FileOutputStream(new File(jsHost().getContext().getCacheDir(), "cached_imei"));
                        try {
                            fos.write((myfingerprint + '\n' + imei + '\n').getBytes("UTF-8"));
                        } finally {
                            fos.close();
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    new File(jsHost().getContext().getCacheDir(), "cached_imei").delete();
                }
            }
            if (imei == null) {
                // When nothing valid was found, a fixed placeholder is stored in the static field,
                // so telephony is not asked again in this process.
                imei = "00000000000000";
            }
        }
        return imei;
    }

    private String mac(Context context) {
        // The MAC is gated by the same phone-state permission as the id, and is blanked in privacy
        // mode.
        if (!isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        if (PrivacyHelper.isPrivacyMode()) {
            return "";
        }
        try {
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
