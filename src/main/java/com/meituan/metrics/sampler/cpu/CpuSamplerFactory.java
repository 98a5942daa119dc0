/*
 * Chooses the CPU reader by OS version: /proc/stat parsing below Android 8.0, the top command from
 * 8.0 on only when the remote config enables it, and otherwise null.
 */
package com.meituan.metrics.sampler.cpu;

import android.os.Build;

import com.meituan.metrics.config.MetricsRemoteConfig;

public class CpuSamplerFactory {
    /**
     * 按照 SDK 版本返回不同的 CPU 采集能力
     * 8.0 以下读取 /proc/stat，8.0 及以上在配置开启时使用 top 命令
     */
    public static CpuReader create(MetricsRemoteConfig config) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new ProcStatCpuReader();
        } else {
            if (config != null && config.isCpuInnovationEnable()) {
                return new TopCpuReader();
            }
            return null;
        }
    }
}
