// Stand-in for the group's crash-report SDK, which no registry serves: it keeps its context and the
// errors handed to it, and sends nothing to any server.
package com.meituan.crashreporter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashReporter {

    public static boolean debugEnabled;

    private static final CrashReporter INSTANCE = new CrashReporter();
    private static final int MAX_KEPT = 50;
    private static final List<String> reports = new ArrayList<>();

    private Context context;

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public CrashReporter init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }

    public Context getContext() {
        return context;
    }

    public static void report(Throwable t, int configId, String configName, boolean isPager) {
        keep("report", t, configId, configName);
    }

    public static void reportException(Throwable t, int configId, String configName, boolean isPager) {
        keep("exception", t, configId, configName);
    }

    public static List<String> getReports() {
        synchronized (reports) {
            return Collections.unmodifiableList(new ArrayList<>(reports));
        }
    }

    private static void keep(String kind, Throwable t, int configId, String configName) {
        synchronized (reports) {
            if (reports.size() >= MAX_KEPT) {
                reports.remove(0);
            }
            reports.add(kind + ":" + configId + ":" + configName + ":" + t);
        }
    }
}
