/*
 * Static entry point for event reporting. reportEvent and reportEventWithTag forward to one
 * monitor that getMonitor creates lazily. The class also holds the config, application, app
 * version and session identity that other classes in the package read.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public final class Skyeye {
    public static boolean enabled;

    private static ISkyeyeMonitor monitor;
    private static SkyeyeConfig config;
    private static String appVersion;
    private static Application application;
    private static Identity identity;

    private Skyeye() {
    }

    /**
     * The check is repeated under the class lock, so only one SkyeyeMonitorImpl is created.
     */
    public static ISkyeyeMonitor getMonitor() {
        if (monitor == null) {
            synchronized (Skyeye.class) {
                if (monitor == null) {
                    monitor = new SkyeyeMonitorImpl();
                }
            }
        }
        return monitor;
    }

    public static SkyeyeConfig getConfig() {
        return config;
    }

    //Skyeye 上报事件接口
    public static void reportEvent(String category, String action, String label, Map customMap) {
        getMonitor().reportEvent(category, action, label, customMap);
    }

    public static void reportEventWithTag(String tag, String category, String action, String label, Map customMap) {
        getMonitor().reportEventWithTag(tag, category, action, label, customMap);
    }

    static String getAppVersion() {
        return appVersion;
    }

    /**
     * RuleManager passes this to VersionUtils for the version lookup.
     */
    static Context getApplication() {
        return application;
    }

    /**
     * Returns "NONE" when no identity or id is set.
     */
    public static synchronized String getSessionId() {
        if (identity == null || identity.getId() == null) {
            return "NONE";
        }
        return identity.getId();
    }

    static class Identity {
        private String id;


        String getId() {
            return id;
        }
    }

}
