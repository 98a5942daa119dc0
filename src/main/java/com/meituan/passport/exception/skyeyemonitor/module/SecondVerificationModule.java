package com.meituan.passport.exception.skyeyemonitor.module;

/**
 * Marker implementation with no reporting methods; the factory returns it for
 * second_verification.
 */
public class SecondVerificationModule implements SkyeyeModule {
}
