package com.meituan.passport.exception.skyeyemonitor.module;

/**
 * Marker implementation with no reporting methods; the factory returns it for dynamic_login and
 * for any type it does not know.
 */
public class DynamicLoginModule implements SkyeyeModule {
}
