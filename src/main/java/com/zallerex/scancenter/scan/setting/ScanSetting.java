/*
 * Pairs a ScanConfig with an Android ScanSettings mode and a caller tag through Builder. Neither
 * equals nor hashCode is overridden, so two settings are equal only when they are the same object,
 * even if every field matches.
 */
package com.zallerex.scancenter.scan.setting;

import android.bluetooth.le.ScanSettings;

/**
 * One scan request: its config, the scan mode it runs in and the module that asked (its tag).
 * Each request is its own key, so the same setting can't be started twice at once.
 */
public class ScanSetting {

    private final ScanConfig config;
    private final int mode;
    private final String moduleName;

    private ScanSetting(Builder builder) {
        this.config = builder.config;
        this.mode = builder.mode;
        // The builder's tag is what getModuleName returns.
        this.moduleName = builder.tag;
    }

    public ScanConfig getConfig() {
        return config;
    }

    public int getMode() {
        return mode;
    }

    public String getModuleName() {
        return moduleName;
    }

    public static class Builder {
        private final ScanConfig config;
        /**
         * Defaults are low-latency mode and the tag "default" when setMode or setTag is never
         * called.
         */
        private int mode = ScanSettings.SCAN_MODE_LOW_LATENCY;
        private String tag = "default";

        public Builder(ScanConfig config) {
            this.config = config;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public ScanSetting build() {
            return new ScanSetting(this);
        }
    }
}
