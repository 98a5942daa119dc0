/*
 * Joins eight Build fields without separators and hashes them with StringUtils.md5Hex, so a change
 * to any field changes the id.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.os.Build;

/**
 * 不依赖上下文的设备标识：硬件与系统构建信息的 MD5。
 */
public class DeviceIdProvider {

    public static String getDeviceId() {
        String source = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return StringUtils.md5Hex(source);
    }
}
