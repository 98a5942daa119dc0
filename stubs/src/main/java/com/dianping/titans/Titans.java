// Stand-in for the web container's core (com.dianping.titans): it keeps the app's info.
package com.dianping.titans;

public class Titans {

    public interface AppInfo {
        String getUuid();
    }

    private static volatile AppInfo appInfo;

    public static void setAppInfo(AppInfo info) {
        appInfo = info;
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }
}
