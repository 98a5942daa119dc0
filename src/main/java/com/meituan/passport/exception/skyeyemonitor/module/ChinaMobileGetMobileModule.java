/*
 * Marker module for "chinamobile_login_get_mobile"; it declares no report methods.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

public class ChinaMobileGetMobileModule implements SkyeyeModule {
}
