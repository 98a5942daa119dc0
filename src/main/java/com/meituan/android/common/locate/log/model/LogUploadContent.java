/*
 * Builds one JSON log record that joins a per-record time and content with device and app fields
 * held in static state. init must run first to fill that state. Until then, toJson leaves those
 * fields out because putOpt skips nulls, while isDebug and isMainProc fall back to false and true.
 * After init, toJson can be called on any number of instances, and each is stamped with its own
 * creation time.
 */
package com.meituan.android.common.locate.log.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meituan.android.common.locate.provider.LocateConfigProvider;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadContent {

    @SuppressLint("MissingPermission")
    public static void init(Context context) {
        deviceModel = Build.MODEL;
        systemVersion = Build.VERSION.RELEASE;
        isDebug = LocationUtils.isBuildConfigDebug(context);
        loggerVersion = "1.6";
        // Build.VERSION_CODES.P is API 28, so the IMEI is read only on API 28 and lower; any
        // failure there, such as a SecurityException without the phone permission, leaves imei
        // unchanged.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) { //IMEI仅供Android Q以下版本使用
            try {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Throwable ignored) {
            }
        } else {
            LogUtils.d("LogUploadContentModel can't get IMEI on Android Q");
        }
        packageInfo = buildPackageInfo(context);
        // isMainProc keeps its default of true until init replaces it here.
        isMainProc = LocateConfigProvider.getInstance(context).isMainProcess();
    }

    //最基本配置信息
    private static boolean isMainProc = true;
    private static String deviceModel;//设备型号
    private static String systemVersion;//操作系统版本
    private static boolean isDebug;//是否是测试应用
    private static String loggerVersion;//logger 版本
    private static String imei;//手机imei号
    private static String uuid;//UUID
    private static String userId;//UserID
    private static String sdkVersion;//SDK版本
    private static String packageInfo;//包信息

    private String time;//时间
    private String content;//上传内容

    public LogUploadContent(String logContent) {
        // The timestamp is fixed when the record is created, not when toJson runs, and is
        // formatted as year-month-day hour:minute:second in the device time zone.
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        content = logContent;
    }


    /**
     * 构建返回json串
     *
     * @return json串
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt ignores null values, so unset fields, for example imei after a failed lookup,
            // are omitted rather than written as null.
            jsonObject.putOpt("time", time);
            jsonObject.putOpt("phone_model", deviceModel);
            jsonObject.putOpt("system_version", systemVersion);
            jsonObject.putOpt("UserID", userId);
            jsonObject.putOpt("UUID", uuid);
            jsonObject.putOpt("sdk_version", sdkVersion);
            jsonObject.putOpt("logger_version", loggerVersion);
            jsonObject.putOpt("content", content);
            jsonObject.putOpt("isDebug", isDebug);
            jsonObject.putOpt("packageInfo", packageInfo);
            jsonObject.putOpt("isMainProc", isMainProc);
            // The same API-level check as in init is made again, so the IMEI key is never written
            // above API 28.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {//IMEI仅供Android Q以下版本使用
                jsonObject.putOpt("IMEI", imei);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.log(this.getClass(), e);
        }
        // Null is returned only when a JSONException occurred.
        return null;
    }

    /**
     * Returns "packageName:versionName", such as "com.example.app:1.0", or null when the package
     * lookup throws, which leaves packageInfo out of the JSON.
     */
    private static String buildPackageInfo(Context context) {
        String pkgName = context.getApplicationContext().getPackageName();
        String versionName;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            return pkgName + ":" + versionName;
        } catch (Throwable t) {
            LogUtils.log(LogUploadContent.class, t);
        }
        return null;
    }

}
