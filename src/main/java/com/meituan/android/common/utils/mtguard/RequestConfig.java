/*
 * Fixed settings for the report endpoint, plus the Content-Type strings that ReportClient uses to
 * build its requests.
 */
package com.meituan.android.common.utils.mtguard;

import com.meituan.android.common.utils.mtguard.network.MTGContentType;

public class RequestConfig {
    public static String getHost() {return "appsec-mobile.example"; }
    public static int getPort() {return 443; }
    public static String getScheme() { return "https"; }
    public static String getSignPath() { return "/sign/v2"; }
    public static String getVersion() { return "3.2.4.017"; }
    /**
     * ReportClient applies this value as its connect, read and write timeouts.
     */
    public static int getTimeout() { return 30; }//单位：秒

    public static String getMimeType(MTGContentType type) {
        // Only application_json maps to JSON. Every other value falls through to plain text, and a
        // null type throws from the switch.
        switch (type) {
            case application_json:
                return "application/json";
            case plain_text:
            default:
                return "text/plain; charset=ISO-8859-1";
        }
    }
}
