/*
 * Finds out once which process the code runs in, by matching this process's pid against the
 * system's list of running processes, and derives from that name a main-process flag and a
 * per-process directory name. getInstance builds one shared instance that holds the application
 * context. getProcessName caches its answer, and isMainProcess and getDirName both go through it,
 * so the lookup runs at most once per process.
 */
package com.meituan.android.common.locate.provider;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Facts about the process the location SDK runs in: its name, whether it is the app's main one,
 * and the directory name its files go under (one per process, so processes never share a file).
 */
public class LocateConfigProvider {
    private static volatile LocateConfigProvider instance;

    private final Context context;
    private String processName;

    private LocateConfigProvider(Context context) {
        this.context = context;
    }

    public static LocateConfigProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (LocateConfigProvider.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so the singleton
                    // does not hold an activity alive; the given context is the fallback when it
                    // has none.
                    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    instance = new LocateConfigProvider(app);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls do a single lookup; the first result, even the
     * package-name fallback, stays cached for the life of the process.
     */
    public synchronized String getProcessName() {
        if (processName == null) {
            String name = null;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
                if (processes != null) {
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.pid == pid) {
                            name = info.processName;
                            break;
                        }
                    }
                }
            }
            // With no activity service, no process list or no matching pid, the package name is
            // used, which makes isMainProcess true.
            processName = name != null ? name : context.getPackageName();
        }
        return processName;
    }

    public boolean isMainProcess() {
        return context.getPackageName().equals(getProcessName());
    }

    /**
     * "main" for the main process, else the part of the process name after ':'.
     */
    public String getDirName() {
        String name = getProcessName();
        // Example: "app:push" gives "push"; "app" (no colon) and "app:" (colon last) both give
        // "main".
        int colon = name.indexOf(':');
        if (colon < 0 || colon == name.length() - 1) {
            return "main";
        }
        return name.substring(colon + 1);
    }
}
