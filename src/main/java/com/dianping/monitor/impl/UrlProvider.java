/*
 * Reads the property on every call, so a change takes effect at the next report. A null or empty
 * property falls back to DEFAULT_BASE.
 */
package com.dianping.monitor.impl;

/**
 * Where the monitor reports go: under the base URL of the system property "monitor.base.url",
 * which defaults to a collector on this machine.
 */
class UrlProvider {

    static final String DEFAULT_BASE = "http://127.0.0.1:8901";

    static String getBaseUrl() {
        String base = System.getProperty("monitor.base.url");
        return base == null || base.isEmpty() ? DEFAULT_BASE : base;
    }

    static String getDnsReportUrl() {
        return getBaseUrl() + "/dns";
    }

    static String getMetricUrl() {
        return getBaseUrl() + "/metric";
    }
}
