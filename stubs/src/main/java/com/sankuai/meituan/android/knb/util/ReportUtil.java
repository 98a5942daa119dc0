// Stand-in for the web container's util (com.sankuai.meituan.android.knb.util): it keeps the last
// reports in memory and sends them nowhere.
package com.sankuai.meituan.android.knb.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportUtil {

    private static final int MAX_KEPT = 100;
    private static final List<Map<String, Object>> reports = new ArrayList<>();

    public static void report(long timestamp, String type, Map<String, Object> params, Long count) {
        Map<String, Object> report = new HashMap<>();
        if (params != null) {
            report.putAll(params);
        }
        report.put("ts", timestamp);
        report.put("type", type);
        report.put("count", count);
        synchronized (reports) {
            if (reports.size() >= MAX_KEPT) {
                reports.remove(0);
            }
            reports.add(report);
        }
    }

    public static List<Map<String, Object>> getReports() {
        synchronized (reports) {
            return Collections.unmodifiableList(new ArrayList<>(reports));
        }
    }
}
