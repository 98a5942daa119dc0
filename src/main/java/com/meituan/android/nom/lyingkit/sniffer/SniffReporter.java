/*
 * Sends every record through Sniffer.logEvent with a fixed business and a fixed second argument
 * per kind: "invoke", "issue" or "success".
 */
package com.meituan.android.nom.lyingkit.sniffer;

import com.meituan.android.common.sniffer.Sniffer;

/**
 * Reports the service invoker's outcomes to the sniffer, under the "lyingkit" business.
 */
public class SniffReporter {
    private static final String BUSINESS = "lyingkit";

    public static void report(String type, String describe, SniffEvent event) {
        // Only invoke records carry details; a null event sends none.
        Sniffer.logEvent(BUSINESS, "invoke", type, describe, event == null ? "" : event.toString());
    }

    public static void reportIssue(String type, String describe) {
        Sniffer.logEvent(BUSINESS, "issue", type, describe, "");
    }

    public static void reportSuccess(String type, String describe) {
        Sniffer.logEvent(BUSINESS, "success", type, describe, "");
    }
}
