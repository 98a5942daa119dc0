/*
 * Holds settings for the badge code. Defaults are set in the private constructor and can be
 * changed only through ConfigBuilder. The builder wraps one instance and exposes setters for the
 * log level and debug mode. On build it supplies a Logcat-backed logger when none is set.
 */
package com.meituan.android.common.badge;

import android.util.Log;

import com.meituan.android.common.badge.log.LogcatLogger;
import com.meituan.android.common.badge.log.Logger;

public final class BadgeConfig {

    long fastIntervalMs;
    long normalIntervalMs;
    long slowIntervalMs;
    int maxRetries;
    /**
     * Defaults to Log.VERBOSE, the lowest Android log priority.
     */
    int logLevel;
    boolean debugMode;
    boolean reportEnabled;
    boolean verbose;
    Logger logger;

    private BadgeConfig() {
        this.fastIntervalMs = 30000L;       // 30 seconds
        this.normalIntervalMs = 60000L;      // 60 seconds
        this.slowIntervalMs = 480000L;        // 480 seconds
        this.maxRetries = 3;
        this.logLevel = Log.VERBOSE;
        this.debugMode = false;
        this.reportEnabled = true;
        this.verbose = false;
    }

    public static class ConfigBuilder {
        private BadgeConfig config;

        public ConfigBuilder() {
            config = new BadgeConfig();
        }

        public ConfigBuilder setLogLevel(int level) {
            config.logLevel = level;
            return this;
        }

        public ConfigBuilder setDebugMode(boolean mode) {
            config.debugMode = mode;
            return this;
        }

        /**
         * Returns the same instance each time, so setters called after build still change a config
         * already handed out.
         */
        public BadgeConfig build() {
            if (config.logger == null) {
                config.logger = new LogcatLogger();
            }
            return config;
        }
    }
}
