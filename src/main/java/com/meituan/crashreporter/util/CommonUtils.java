/*
 * Static helpers shared by the reporter. getVersionName looks up the app's versionName through
 * PackageManager and returns "" on any failure. getActivityName and getActivityNameOrDefault
 * return an Activity's class name, and for a ProxyActivity they return the name of the class it
 * targets. formatDate formats dates as "yyyy-MM-dd HH:mm:ss" through a single shared formatter.
 */
package com.meituan.crashreporter.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.meituan.crashreporter.ProxyActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具方法
 */
public class CommonUtils {

    /**
     * SimpleDateFormat is not thread-safe, so every use of this one instance goes through
     * formatDate, which locks on it.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

     /**
      * 获取应用版本
      *
      * @param context Android Context
      * @return 应用版本
      */
    public static String getVersionName(Context context) {
        // Stays "" when the package lookup throws or versionName is null.
        String appVer = "";
        try {
            appVer = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Throwable ignore) {
        }
        return appVer;
    }

    /**
     * 获取当前Activity的名字
     *
     * @param activity Activity实例
     * @return 当前Activity的名字
     */
    public static String getActivityName(Activity activity) {
        return getActivityNameOrDefault(activity, "");
    }

    /**
     * 获取当前Activity的名字，activity为空时返回默认值
     *
     * @param activity     Activity实例
     * @param defaultValue 默认值
     * @return 当前Activity的名字
     */
    public static String getActivityNameOrDefault(Activity activity, String defaultValue) {
        if (activity == null) {
            return defaultValue;
        }
        // A ProxyActivity with a null target class falls through and reports the proxy's own class
        // name.
        if (activity instanceof ProxyActivity) {
            // 代理Activity取其实际目标类的名字
            Class<?> realActivity = ((ProxyActivity) activity).getTargetClass();
            if (realActivity != null) {
                return realActivity.getName();
            }
        }

        return activity.getClass().getName();
    }

    /**
     * 格式化时间
     */
    public static String formatDate(Date date) {
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

}
