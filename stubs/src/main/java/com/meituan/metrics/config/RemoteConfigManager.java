// Stand-in for the metrics SDK's config (com.meituan.metrics.config): the remote configs. No
// config service is reachable here, so no remote config is known: the meters and reports that
// need one stay off.
package com.meituan.metrics.config;

import java.util.Map;

public final class RemoteConfigManager {
    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    private volatile MetricsRemoteConfig remoteConfig;
    private volatile MetricsRemoteConfigV2 remoteConfigV2;

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }

    public MetricsRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public MetricsRemoteConfigV2 getRemoteConfigV2() {
        return remoteConfigV2;
    }

    public boolean isSpeedMeterEnabled() {
        MetricsRemoteConfig config = remoteConfig;
        return config != null && config.speedMeterEnable;
    }

    public int getTotalReportType() {
        MetricsRemoteConfig config = remoteConfig;
        return config == null ? -1 : config.totalReportType;
    }

    public int getBizReportType(String taskId) {
        MetricsRemoteConfig config = remoteConfig;
        return config == null ? -1 : typeOf(config.bizReportTypes, taskId);
    }

    public int getPvReportType(String taskId) {
        MetricsRemoteConfig config = remoteConfig;
        return config == null ? -1 : typeOf(config.pvReportTypes, taskId);
    }

    private static int typeOf(Map<String, Integer> types, String taskId) {
        Integer type = types == null ? null : types.get(taskId);
        return type == null ? -1 : type;
    }
}
