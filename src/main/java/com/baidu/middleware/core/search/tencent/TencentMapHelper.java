/*
 * Supplies the language and key parameters for Tencent web service requests, reading the key from
 * the app's manifest meta-data and the language from the default locale.
 */
package com.baidu.middleware.core.search.tencent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Locale;

/**
 * Parameters every Tencent web service request carries: the answer's language and the app's key.
 */
public class TencentMapHelper {

    /**
     * Meta-data name of the Tencent map key in the manifest.
     */
    private static final String TENCENT_KEY = "TencentMapSDK";

    /**
     * "zh_CN" for a Chinese locale, else "en".
     */
    public static String lang() {
        Locale locale = Locale.getDefault();
        // Compares the language only. Example: zh_TW and zh_CN both give "zh_CN", while en_US and
        // ja_JP both give "en".
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage()) ? "zh_CN" : "en";
    }

    /**
     * The key from the manifest's meta-data, or "" when the app names none.
     */
    public static String getMapKey(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // metaData is null when the application declares no meta-data at all.
            String key = metaData == null ? null : metaData.getString(TENCENT_KEY);
            return key == null ? "" : key;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
