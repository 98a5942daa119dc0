// Stand-in for the crash-report SDK, which no registry serves: it keeps what the app set it up
// with and reports nothing to any server.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static Context context;
    private static String appId;
    private static boolean debug;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        CrashReport.context = context.getApplicationContext();
        CrashReport.appId = appId;
        CrashReport.debug = debug;
    }
}
