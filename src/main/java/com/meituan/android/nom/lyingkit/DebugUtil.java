/*
 * Answers whether the app is debuggable, computing this once and caching it, and reads the top
 * activity's class name, giving an empty string when that fails.
 */
package com.meituan.android.nom.lyingkit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

final class DebugUtil {
    private static volatile boolean initialized = false;
    private static volatile boolean debuggable = false;

    /**
     * The first call fixes the answer for the whole process. If that call has a null context,
     * false is cached even when later calls pass a real one.
     */
    static boolean isDebuggable(Context context) {
        if (!initialized) {
            if (context == null) {
                debuggable = false;
            } else {
                debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
            initialized = true;
        }
        return debuggable;
    }

    static String getTopActivityName(Context context) {
        String className = "";
        if (context != null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                if (list != null) {
                    // Any failure here, including an empty task list, is swallowed and leaves the
                    // empty name.
                    className = list.get(0).topActivity.getClassName();
                }
            } catch (Throwable e) {
            }
        }
        return className;
    }
}
