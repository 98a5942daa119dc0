// Stand-in for the group's event-sniffer SDK, which no registry serves: the shared instance that
// hands each event to Sniffer, which logs it locally.
package com.meituan.android.common.sniffer;

public class SnifferProxy {
    private static final SnifferProxy INSTANCE = new SnifferProxy();

    public static SnifferProxy getInstance() {
        return INSTANCE;
    }

    public void logEvent(String business, String module, String type, String describe, String log) {
        Sniffer.logEvent(business, module, type, describe, log);
    }
}
