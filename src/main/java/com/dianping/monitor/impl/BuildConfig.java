package com.dianping.monitor.impl;

/**
 * Build settings of the monitor: debug logging is off in the app's build.
 */
final class BuildConfig {
    static final boolean DEBUG = false;
}
