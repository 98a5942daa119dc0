// Stand-in for the group's event-sniffer SDK, which no registry serves: it logs each event locally and sends nothing.
package com.meituan.android.common.sniffer;

import android.util.Log;

public class Sniffer {
    private static final String TAG = "Sniffer";

    public static void logEvent(String business, String module, String type) {
        logEvent(business, module, type, "", "");
    }

    public static void logEvent(String business, String module, String type, String describe, String log) {
        Log.i(TAG, business + "/" + module + "/" + type + " " + describe + " " + log);
    }
}
