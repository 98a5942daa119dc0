/*
 * Common return type of createModule; it declares no methods, so callers need the concrete class
 * to report.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

public interface SkyeyeModule {
}
