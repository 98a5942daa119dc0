/*
 * Static native request calls, each delivering its outcome to an AsyncHttpHandler or
 * StringHttpHandler it receives. Nothing is returned and no Java state is kept. The static
 * initializer runs once at class initialization, before any of these can run. Same-named overloads
 * are picked by parameter types and order, including the handler's type. For example, a(String,
 * handler) reaches a different native method depending on whether an AsyncHttpHandler or a
 * StringHttpHandler is passed.
 */
package com.zallerex.mobikeapp.net.old_api;

import android.content.Context;

import com.baidu.middleware.map.LatLng;
import com.zallerex.common.model.asynchttp.AsyncHttpHandler;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.mobikeapp.net.network.restClient.SortRequestParams;

import java.util.List;

import mt.protect.Installer;

public class LegacyRequestApi {
    static {
        Installer.installClass(LegacyRequestApi.class, -1073741821);
    }

    public static native void a(int i, AsyncHttpHandler asyncHttpHandler);

    public static native void a(int i, String str, String str2, AsyncHttpHandler asyncHttpHandler);

    public static native void a(Context context, int i, AsyncHttpHandler asyncHttpHandler);

    public static native void a(Context context, AsyncHttpHandler asyncHttpHandler);

    public static native void a(Context context, String str, String str2, String str3, String str4, AsyncHttpHandler asyncHttpHandler);

    public static native void a(AsyncHttpHandler asyncHttpHandler);

    /**
     * The only method with no handler parameter, so callers get no callback from it.
     */
    public static native void a(SortRequestParams sortRequestParams);

    /**
     * The handler comes third here, ahead of two trailing Strings, unlike most methods, which take
     * it last.
     */
    public static native void a(String str, LatLng baiduLatLng, AsyncHttpHandler asyncHttpHandler, String str2, String str3);

    public static native void a(String str, AsyncHttpHandler asyncHttpHandler);

    public static native void a(String str, StringHttpHandler stringHttpHandler);

    public static native void a(String str, String str2, int i, double d, double d2, AsyncHttpHandler asyncHttpHandler);

    public static native void a(String str, String str2, String str3, AsyncHttpHandler asyncHttpHandler);

    public static native void a(String str, String str2, String str3, StringHttpHandler stringHttpHandler);

    /**
     * Package-visible, while b with the same parameters below is private. Other classes in this
     * package can call this one; the private b is reachable only from inside this class.
     */
    static native void access$3400(String str, String str2, String str3, String str4, AsyncHttpHandler asyncHttpHandler, String str5);

    public static native void a(String str, String str2, String str3, String str4, StringHttpHandler stringHttpHandler, String str5);

    /**
     * The List overloads of a and b differ only by name, so the name alone decides which request a
     * list of paths or keys goes to.
     */
    public static native void a(List<String> list, StringHttpHandler stringHttpHandler);

    public static native void b(Context context, int i, AsyncHttpHandler asyncHttpHandler);

    public static native void b(Context context, AsyncHttpHandler asyncHttpHandler);

    public static native void b(AsyncHttpHandler asyncHttpHandler);

    public static native void b(String str, AsyncHttpHandler asyncHttpHandler);

    public static native void b(String str, StringHttpHandler stringHttpHandler);

    public static native void b(String str, String str2, String str3, AsyncHttpHandler asyncHttpHandler);

    /**
     * Private, so only code in this class can call it; see the package-visible method with the
     * same parameters above.
     */
    private static native void b(String str, String str2, String str3, String str4, AsyncHttpHandler asyncHttpHandler, String str5);

    public static native void b(List<String> list, StringHttpHandler stringHttpHandler);

    public static native void c(Context context, AsyncHttpHandler asyncHttpHandler);

    public static native void c(String str, StringHttpHandler stringHttpHandler);

    // PayHelper.queryOrder calls this.
    public static native void requestWithContextCode(Context context, int code, AsyncHttpHandler handler);

    // ZallerexDrawerNavigationView calls this.
    public static native void requestByKey(String key, StringHttpHandler handler);

    // ZallerexDrawerNavigationView calls this.
    public static native void cancelByCode(Context context, int code, StringHttpHandler handler);

    // ZallerexDrawerNavigationView calls this.
    public static native void queryWxNoAuthState(Context context, StringHttpHandler handler);

    // ZallerexDrawerNavigationView calls this.
    public static native void updateWxNoAuthPay(Context context, int code, AsyncHttpHandler handler);

    // PictureUploader calls this.
    public static native void cancelBatch(List<String> paths, StringHttpHandler handler);

    // PictureUploader calls this.
    public static native void requestBatch(List<String> keys, StringHttpHandler handler);

    // WxNoAuthLoadingActivity calls this.
    public static native void cancelWithContext(Context context, StringHttpHandler handler);

    // WxNoAuthLoadingActivity calls this.
    public static native void requestWithContext(Context context, StringHttpHandler handler);

    // WxNoAuthLoadingActivity calls this.
    public static native void clearWithContext(Context context, StringHttpHandler handler);

    // ReportUnlockFailActivity and ReportLockFailActivity call this (the issue report).
    public static native void requestWithListener(String bikeId, String imagePath, String type, String remark, AsyncHttpHandler handler, String orderId);

    // ReportRideUnfinishActivity calls this (the unfinished-ride report).
    public static native void requestNearby(String orderId, com.baidu.middleware.map.Location location, AsyncHttpHandler handler, String objectKey, String remark);

    // StatisticsReporter calls this (an event post).
    public static native void requestByKeyListener(String event, StringHttpHandler handler);
}
