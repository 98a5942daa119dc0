/*
 * Each report goes two ways: to the statistics channel as a system check, and to the debug log.
 */
package com.meituan.android.yoda.util;

import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a measured step of a verification (e.g. an image upload's duration and results) on the
 * SDK's statistics channel, under the step's name.
 */
public final class QBadStatisticUtils {

    private QBadStatisticUtils() {
    }

    public static void report(String name, JsonObject values) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        // The values travel as one JSON string under "custom"; values must not be null, since
        // toString is called on it twice.
        params.put("custom", values.toString());
        Statistics.getChannel("techportal").writeSystemCheck(name, name, params, "c_qbkemhd7");
        YodaLogger.log(name, values.toString());
    }
}
