// Stand-in for the metrics SDK's config (com.meituan.metrics.config): the remote config's second
// version, as the config service sends it.
package com.meituan.metrics.config;

public class MetricsRemoteConfigV2 {
    public int dayLimit;
    public int dayLimitPerPage;
    public long lagThreshold;
    public int maxReportCallstackTimes;
    public boolean lagEnable;
    public boolean anrEnable;

    public boolean isLagEnable() {
        return lagEnable;
    }

    public boolean isAnrEnable() {
        return anrEnable;
    }
}
