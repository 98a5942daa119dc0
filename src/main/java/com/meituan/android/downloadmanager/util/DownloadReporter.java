/*
 * Records a download error as a Babel event under a fixed name, with the URL, report type, result
 * code and cause as its fields.
 */
package com.meituan.android.downloadmanager.util;

import com.meituan.android.common.babel.Babel;

import java.util.HashMap;
import java.util.Map;

public class DownloadReporter {

    public static void reportError(String downloadUrl, int code, String errorMsg, String reportType) {
        Map<String, Object> map = new HashMap<>();
        map.put("rawUrl", downloadUrl);
        map.put("reportType", reportType);
        map.put("result", code);
        map.put("cause", errorMsg);
        Babel.recordEvent("update-downloadmanager", "update-downloadmanager", map);
    }
}
