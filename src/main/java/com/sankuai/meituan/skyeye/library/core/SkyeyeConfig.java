/*
 * Supplies device, user, app, version and channel names plus a debug flag.
 */
package com.sankuai.meituan.skyeye.library.core;

public interface SkyeyeConfig {
    String getDeviceId();
    String getUserId();
    String getAppName();
    String getVersionName();
    String getChannelName();
    boolean isDebug();
}
