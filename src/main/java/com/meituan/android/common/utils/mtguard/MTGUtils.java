/*
 * Process and library helpers. One checks whether the current process is the app's main process by
 * matching its name against the package name. Two others load the same native library, one through
 * System.loadLibrary and one through SoLoader, and return false instead of throwing when loading
 * fails. Failures in these helpers and in closeQuietly are routed through MTGLogger.error.
 */
package com.meituan.android.common.utils.mtguard;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import com.facebook.soloader.SoLoader;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class MTGUtils {

    /**
     * Null is ignored, and an IOException from close is logged rather than thrown. Other runtime
     * exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;

        try {
            closeable.close();
        } catch (IOException e) {
            MTGLogger.error(e);
        }
    }

    /**
     * Looks up this process's name by pid. If no name is found, the answer is false rather than
     * null.
     */
    public static Boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        String processName = getProcessName(context, pid);
        if (processName == null)
            return false;

        String pkgName = context.getApplicationContext().getPackageName();

        return pkgName != null && pkgName.equals(processName);
    }

    /**
     * Scans the running app processes for the matching pid. Returns null when the service, the
     * list or a match is missing.
     */
    private static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);

        if (manager == null)
            return null;

        List<ActivityManager.RunningAppProcessInfo> runningApps = manager
                .getRunningAppProcesses();

        if (runningApps == null)
            return null;

        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == pid) {
                return proInfo.processName;
            }
        }

        return null;
    }

    public static boolean loadNativeLibrary() {
        try {
            String fixedName = "MTGuard";
            // The name lowercases to mtguard, and the loader maps it to the platform's library
            // file name.
            System.loadLibrary(fixedName.toLowerCase(Locale.getDefault()));
            return true;
        } catch (UnsatisfiedLinkError ignored) {
            MTGLogger.error(ignored);
            return false;
        } catch (SecurityException ignored) {
            MTGLogger.error(ignored);
            return false;
        } catch (NullPointerException ignored) {
            MTGLogger.error(ignored);
            return false;
        } catch (Exception ignore) {
            MTGLogger.error(ignore);
            return false;
        }
    }

    public static boolean loadSoLoaderLibrary() {
        try {
            String fixedName = "MTGuard";
            SoLoader.loadLibrary(fixedName.toLowerCase(Locale.getDefault()));
            return true;
        } catch (UnsatisfiedLinkError ignored) {
            MTGLogger.error(ignored);
            return false;
        } catch (SecurityException ignored) {
            MTGLogger.error(ignored);
            return false;
        } catch (NullPointerException ignored) {
            MTGLogger.error(ignored);
            return false;
        } catch (Exception ignore) {
            MTGLogger.error(ignore);
            return false;
        }
    }

}
