/*
 * Finds the current process name by matching this pid against the ActivityManager's running
 * processes. It falls back to a fixed name when that list is null or has no matching entry.
 */
package com.zallerex.android.os

import android.app.ActivityManager
import com.zallerex.android.app.AppContext

internal object ProcessNameProvider {

    fun resolveProcessName(): String {
        val pid = android.os.Process.myPid()
        val runningApps: List<ActivityManager.RunningAppProcessInfo> =
                AppContext.get().activityManager.runningAppProcesses ?: return FALLBACK
        return runningApps.firstOrNull { it.pid == pid }?.processName ?: FALLBACK
    }

    private const val FALLBACK = "com.zallerex.mobikeapp"
}
