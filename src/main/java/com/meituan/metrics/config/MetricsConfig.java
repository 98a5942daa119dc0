/*
 * Abstract settings an app supplies: the four identity getters must be implemented, and the rest
 * may be overridden. By default every monitor is off, samplers run every 1000 ms, and URLs are
 * sorted by three regular expressions. getInstance holds no config of its own and reads it back
 * from the running Metrics object.
 */
package com.meituan.metrics.config;

import com.meituan.metrics.Metrics;
import com.meituan.snare.SnareHandler;

/**
 * The app's settings of the metrics SDK: its identity, and which monitors it turns on (all off
 * unless the app's config turns them on).
 */
public abstract class MetricsConfig {

    /** The config the metrics run with. */
    public static MetricsConfig getInstance() {
        // Whatever config Metrics.getInstance holds is returned, so every caller sees the same
        // object.
        return Metrics.getInstance().getConfig();
    }

    public abstract SnareHandler getSnareHandler();

    public abstract String getToken();

    public abstract String getChannel();

    public abstract String getUuid();

    /** Whether the app turned the traffic monitor on. */
    public boolean isEnabled() {
        return false;
    }

    public boolean isLagEnabled() {
        return false;
    }

    public boolean isAnrEnabled() {
        return false;
    }

    public boolean isBigImageEnabled() {
        return false;
    }

    public boolean isSpeedMeterEnabled() {
        return false;
    }

    public boolean isSamplerEnabled() {
        return false;
    }

    public boolean isMemoryEnabled(String page) {
        return false;
    }

    /** How often the samplers sample the page in front, in milliseconds. */
    public long getSamplerConfig() {
        return 1000;
    }

    /** URLs of pages, of static resources and of APIs, for sorting the traffic. */
    public String getHtmlPattern() {
        return "^https?://[^?#]*\\.html?([?#].*)?$";
    }

    public String getStaticPattern() {
        // The optional letters cover both .jpg and .jpeg, and both .woff and .woff2; a query or
        // fragment may follow the extension.
        return "^https?://[^?#]*\\.(js|css|png|jpe?g|gif|webp|svg|woff2?|ttf)([?#].*)?$";
    }

    public String getApiPattern() {
        // Matches every http or https URL, including every URL the other two patterns match.
        return "^https?://.*$";
    }
}
