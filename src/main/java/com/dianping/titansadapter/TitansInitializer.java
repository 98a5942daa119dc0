/*
 * Builds a user-agent string from business and app details, stores it in a static field, registers
 * the given TitansApi with TitansApiRegistry and then initializes the js bridge. initWithContext
 * reads the package name and version and passes them to initWithAppInfo. That method composes the
 * string and hands it to initWithUserAgent. getUserAgent later returns the stored string unless
 * DebugMenu supplies another value.
 */
package com.dianping.titansadapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.titans.js.JsBridgeInitializer;
import com.dianping.titans.js.TitansApiRegistry;
import com.sankuai.meituan.android.knb.KnbManager;
import com.sankuai.meituan.android.knb.debug.DebugMenu;

/**
 * 初始化TitansSdk
 */
public class TitansInitializer {

    /**
     * Empty until an init method runs; every init path assigns it in initWithUserAgent.
     */
    private static String userAgent = "";

    public static String getUserAgent() {
        // A non-null value from DebugMenu.invoke takes priority; on null the stored userAgent is
        // returned.
        String debugUserAgent = DebugMenu.invoke(0, String.class, userAgent);
        return debugUserAgent == null ? userAgent : debugUserAgent;
    }

    /**
     * 初始化 TitansSdk
     * @param context
     * @param business 业务标识
     * @param titansApi 实现TitansApi接口
     */
    public static void initWithContext(Context context, String business, TitansApi titansApi) {
        String appName = context.getPackageName();
        String appVersion;
        try {
            // Any exception from the package lookup gives the version "unknown" instead of
            // stopping initialization.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            appVersion = "unknown";
        }
        initWithAppInfo(business, appName, appVersion, titansApi);
    }

    /**
     * 已废弃
     *
     * @param ua
     * @param titansApi
     */
    @Deprecated
    public static void initWithUserAgent(String ua, TitansApi titansApi) {
        userAgent = ua;
        // The api is registered before the bridge is initialized; each handler's isApiSupported
        // checks this registry for null.
        TitansApiRegistry.setApi(titansApi);
        JsBridgeInitializer.initialize();
    }

    public static void initWithAppInfo(String business, String appName, String appVersion, TitansApi titansApi) {
        String titansVersion = "11.29.9";
        String knbVersion = "1.2.0";
        // Example: business "biz", appName "com.example.app", appVersion "2.0" and release "10"
        // give "TitansX/11.29.9 KNB/1.2.0 android/10 biz/com.example.app/2.0".
        String ua = "TitansX/" + titansVersion + " KNB/" + knbVersion + " android/" + Build.VERSION.RELEASE + " " + business + "/" + appName + "/" + appVersion;
        //AppInfoProvider可能为null，此时uuid传unknown
        KnbManager.AppInfoProvider appinfo = KnbManager.getAppInfo();
        String uuid = appinfo == null ? "unknown" : appinfo.getUuid();
        // A null or empty uuid from the provider is treated the same as a missing provider.
        if(TextUtils.isEmpty(uuid)){
            uuid = "unknown";
        }
        // Continuing the example with uuid "abc", the suffix " App/abc/2.0" is appended.
        ua += " App/" + uuid + "/" + appVersion;
        initWithUserAgent(ua, titansApi);
    }


}
