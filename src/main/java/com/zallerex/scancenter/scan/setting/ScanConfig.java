/*
 * Immutable scan parameters built through Builder; the constructor derives a ScanFilter from the
 * builder's mac, so the filter and getMac always agree. With no mac set, the filter matches every
 * device.
 */
package com.zallerex.scancenter.scan.setting;

/**
 * What a scan request looks for and how long it may run (ms; zero or less runs until stopped).
 */
public class ScanConfig {

    private final String mac;
    private final long timeout;
    private final ScanFilter scanFilter;

    private ScanConfig(Builder builder) {
        this.mac = builder.mac;
        this.timeout = builder.timeout;
        this.scanFilter = new ScanFilter(builder.mac);
    }

    public String getMac() {
        return mac;
    }

    public long getTimeout() {
        return timeout;
    }

    public ScanFilter getScanFilter() {
        return scanFilter;
    }

    public static class Builder {
        private String mac;
        /**
         * Default of 10000 ms, ten seconds, used when setTimeout is never called.
         */
        private long timeout = 10000L;

        public Builder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public ScanConfig build() {
            // Each call makes a new config, so one builder can produce several.
            return new ScanConfig(this);
        }
    }
}
