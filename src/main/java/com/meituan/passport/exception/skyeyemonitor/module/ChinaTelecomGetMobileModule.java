/*
 * Marker module for "chinatelecom_login_get_mobile"; it declares no report methods.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

public class ChinaTelecomGetMobileModule implements SkyeyeModule {
}
