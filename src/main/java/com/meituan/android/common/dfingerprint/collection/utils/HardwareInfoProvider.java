/*
 * Fills a new HardwareInfo from Build constants and the runtime on every call, passing each string
 * field through StringUtils.valueOrUnknown.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.common.dfingerprint.collection.models.HardwareInfo;

/**
 * 从 Build 采集硬件信息。
 */
public class HardwareInfoProvider {

    public static HardwareInfo collect(Context context) {
        HardwareInfo info = new HardwareInfo();
        info.board = StringUtils.valueOrUnknown(Build.BOARD);
        info.brand = StringUtils.valueOrUnknown(Build.BRAND);
        info.device = StringUtils.valueOrUnknown(Build.DEVICE);
        info.hardware = StringUtils.valueOrUnknown(Build.HARDWARE);
        info.manufacturer = StringUtils.valueOrUnknown(Build.MANUFACTURER);
        info.model = StringUtils.valueOrUnknown(Build.MODEL);
        info.product = StringUtils.valueOrUnknown(Build.PRODUCT);
        // The ABI array is joined by commas, e.g. arm64-v8a and armeabi-v7a give
        // "arm64-v8a,armeabi-v7a"; a null array gives the literal "unknown".
        info.supportedAbis = Build.SUPPORTED_ABIS == null ? "unknown" : TextUtils.join(",", Build.SUPPORTED_ABIS);
        // The processor count the VM reports at this moment, which may differ between calls.
        info.cpuCount = Runtime.getRuntime().availableProcessors();
        return info;
    }
}
