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
    /**
     * The setting (a system property) that points the web searches at another host, such as
     * "http://127.0.0.1:8080"; unset, they go to the services' own hosts.
     */
    public static final String WEB_SERVICE_SETTING = "mapservice.url";


    private static String getPublicKey(Context context, String key) throws PackageManager.NameNotFoundException {
        if (context == null) {
            return "";
        }
        String packageName = context.getPackageName();
        ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(packageName, APP_SIZE);
        // A null metaData throws NullPointerException, and a missing key returns null. Only a null
        // context gives "".
        return appInfo.metaData.getString(key);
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


    /**
     * The uri with its scheme and host replaced by the web service setting, when that is set.
     */
    public static String serviceUri(String uri) {
        String base = System.getProperty(WEB_SERVICE_SETTING);
        if (uri == null || base == null || base.isEmpty()) {
            return uri;
        }
        int hostStart = uri.indexOf("://");
        int pathStart = uri.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return base + (pathStart < 0 ? "" : uri.substring(pathStart));
    }
}
