/*
 * Finds the current process name by matching this pid against the running app processes.
 * Main-process status comes from comparing that name with the application's default process name.
 * Both results are cached in volatile fields, but a null name is never kept, so the lookup repeats
 * on later calls until it succeeds.
 */
package com.dianping.networklog;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 进程信息帮助类
 */
public class ProcessUtils {

    private static Object mainProcessLock = new Object();
    private static Object processNameLock = new Object();

    private static volatile String cachedProcessName = null;
    private static volatile Boolean cachedIsMainProcess = null;

    /**
     * 当前是否为主进程
     *
     * @return true -- 主进程； false -- 非主进程
     */
    public static boolean isMainProcess(Context context) {
        // Unsynchronized fast path; once a comparison has succeeded, the stored answer is returned
        // even if a different or null context is passed.
        if (cachedIsMainProcess != null) {
            return cachedIsMainProcess;
        }
        synchronized (mainProcessLock) {
            if (context != null) {
                String currentProcessName = getProcessName(context);
                if (currentProcessName == null) {
                    // Returns false without caching, so a later call tries again.
                    return false;
                }
                cachedIsMainProcess = currentProcessName.equals(context.getApplicationInfo().processName);
                return cachedIsMainProcess;
            }
            return false;
        }
    }

    /**
     * 获取当前进程名字
     */
    public static String getProcessName(Context context) {
        if (cachedProcessName != null) {
            return cachedProcessName;
        }

        synchronized (processNameLock) {
            // Each thread that finds the cache empty queries again inside the lock, so concurrent
            // first calls may each run the lookup.
            cachedProcessName = queryProcessName(context);
            return cachedProcessName;
        }
    }

    private static String queryProcessName(Context context) {
        String currentProcessName = null;
        if (context == null) {
            return currentProcessName;
        }
        try {
            int currentProcessId = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // A null or empty list, or no entry with this pid, leaves the name null; exceptions
            // are printed and also give null.
            List<ActivityManager.RunningAppProcessInfo> processesList = activityManager.getRunningAppProcesses();
            if (processesList != null && processesList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo process : processesList) {
                    if (process != null && process.pid == currentProcessId) {
                        currentProcessName = process.processName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentProcessName;
    }
}
