package com.meituan.android.yoda.plugins;

/**
 * The device fingerprint that goes with each verification request.
 */
public interface FingerprintProvider {

    String getFingerprint();
}
