/*
 * Immutable holder of one assist locator's settings, filled once by the constructor and read back
 * through getters; the values are kept exactly as given, without any checks.
 */
package com.meituan.android.common.locate;

/**
 * The settings of an assist (third-party) locator: which one ("assist_type_amap",
 * "assist_type_tencent" or "assist_type_baidu"), its locating mode and its interval in
 * milliseconds.
 */
public class AssistOption {
    private final String assistType;
    private final int mode;
    private final long interval;

    public AssistOption(String assistType, int mode, long interval) {
        this.assistType = assistType;
        this.mode = mode;
        this.interval = interval;
    }

    public String getAssistType() {
        return assistType;
    }

    public int getMode() {
        return mode;
    }

    public long getInterval() {
        return interval;
    }
}
