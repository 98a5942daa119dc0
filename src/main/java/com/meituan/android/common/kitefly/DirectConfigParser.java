/*
 * Reads a JSON command and copies the integers under its "direct" object into the static
 * LogProcessor.batchSize and LogProcessor.clearIntervalSeconds fields. These are shared by every
 * LogProcessor, so one parse changes them all.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

class DirectConfigParser {
    private final Context context;
    private final LogProcessor callback;

    DirectConfigParser(Context context, LogProcessor callback) {
        this.context = context;
        this.callback = callback;
    }

    void parseConfig(String strCommand) {
        try {
            // Null or empty input returns early and leaves both static fields as they were.
            if (TextUtils.isEmpty(strCommand)) {
                return;
            }
            JSONObject root = new JSONObject(strCommand);
            JSONObject direct = root.optJSONObject("direct");
            DirectConfig cfgObj = new DirectConfig();

            // optInt gives 0 when the key is missing or not numeric, so an absent key sets the
            // field to 0.
            cfgObj.reportThreshold = direct.optInt("report_threshold");
            LogProcessor.batchSize = cfgObj.reportThreshold;

            cfgObj.reportGap = direct.optInt("report_gap");
            LogProcessor.clearIntervalSeconds = cfgObj.reportGap;

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static class DirectConfig {
        int reportThreshold;
        int reportGap;
    }
}
