// Stand-in for the metrics SDK's util (com.meituan.metrics.util): the process's clocks and name.
package com.meituan.metrics.util;

import android.os.Process;
import android.os.SystemClock;

import com.meituan.android.singleton.ContextSingleton;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    /** When the process started, on the elapsed-realtime clock. */
    public static long getProcessStartTime() {
        return Process.getStartElapsedRealtime();
    }

    /** Now, on the elapsed-realtime clock of {@link #getProcessStartTime()}. */
    public static long getCurrentTime() {
        return SystemClock.elapsedRealtime();
    }

    /** Now, as wall-clock milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static String getCurrentProcess() {
        return com.sankuai.common.utils.ProcessUtils.getProcessName(ContextSingleton.getInstance());
    }
}
