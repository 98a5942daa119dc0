package com.baidu.middleware.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 项目配置util 如获取public key
 */
public class ConfUtil {
    private static final String BAIDU_KEY = "com.baidu.lbsapi.API_KEY";
    private static final String GOOGLE_KEY = "com.google.android.geo.API_KEY";
    /**
     * 128 is the value of PackageManager.GET_META_DATA, so meta-data is included in the result.
     */
    private static final int APP_SIZE = 128;


    private static String getPublicKey(Context context, String key) throws PackageManager.NameNotFoundException {
        if (context == null) {
            return "";
        }
        String packageName = context.getPackageName();
        ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(packageName, APP_SIZE);
        // A null metaData throws NullPointerException, and a missing key returns null. Only a null
        // context gives "".
        String apiKey = appInfo.metaData.getString(key);
        return apiKey;
    }


    /**
     * 获取百度地图SDK public key
     *
     * @param context
     * @return 百度地图public key，context为空时返回空字符串
     * @throws PackageManager.NameNotFoundException
     */
    public static String getBaiduPublicKey(Context context) throws PackageManager.NameNotFoundException {
        return getPublicKey(context, BAIDU_KEY);
    }


    /**
     * 获取GoogleMap API public key
     *
     * @param context
     * @return GoogleMap API public key，context为空时返回空字符串
     * @throws PackageManager.NameNotFoundException
     */
    public static String getGooglePublicKey(Context context) throws PackageManager.NameNotFoundException {
        return getPublicKey(context, GOOGLE_KEY);
    }


}
