/*
 * Builds a crash-report Log from a throwable and checks labels against the remote config's black
 * list. Both methods read only their argument and the shared ReportConfig.config, and they return
 * null or false rather than throwing.
 */
package com.meituan.android.common.kitefly;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * crash log helper
 */
class CrashLogHelper {

    static Log buildCrashLog(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        Log log;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The full stack trace, including any causes, becomes the log's message text.
            throwable.printStackTrace(pw);
            Log.LogBuilder logBuilder = new Log.LogBuilder(sw.toString());
            logBuilder.tag("catchexception");
            logBuilder.level(1);
            logBuilder.category("fe_perf_report");
            logBuilder.ts(System.currentTimeMillis());
            Map<String, Object> valLab = new HashMap<>();
            valLab.put("source", "kitefly crash");
            valLab.put("crashVersion", "2.1.65");
            logBuilder.extra(valLab);
            log = logBuilder.build();
        } catch (Throwable e) {
            if (DebugFlags.logEnabled) {
                e.printStackTrace();
            }
            return null;
        }
        return log;
    }

    static boolean isBlacklisted(String label) {
        // When no config is loaded or it has no black list, no label is treated as blacklisted.
        if (ReportConfig.config == null || ReportConfig.config.black_list == null) {
            return false;
        }
        return ReportConfig.config.black_list.contains(label);
    }
}
