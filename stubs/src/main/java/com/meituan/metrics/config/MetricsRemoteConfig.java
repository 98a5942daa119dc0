// Stand-in for the metrics SDK's config (com.meituan.metrics.config): the remote config's first
// version, as the config service sends it.
package com.meituan.metrics.config;

import java.util.List;
import java.util.Map;

public class MetricsRemoteConfig {
    public int dayLimit;
    public int dayLimitPerPage;
    public List<NormalRanges> normalRanges;
    public long bigImageThreshold;
    public boolean bigImageEnable;
    public boolean cpuInnovationEnable;
    public boolean speedMeterEnable;
    /** Report type (-1 none, 1 summary, 2 detailed, 3 both) of the total meter, and per task. */
    public int totalReportType = -1;
    public Map<String, Integer> bizReportTypes;
    public Map<String, Integer> pvReportTypes;

    public boolean isBigImageEnable() {
        return bigImageEnable;
    }

    public boolean isCpuInnovationEnable() {
        return cpuInnovationEnable;
    }

    @Override
    public String toString() {
        return "MetricsRemoteConfig{dayLimit=" + dayLimit + ", dayLimitPerPage=" + dayLimitPerPage
                + ", bigImageThreshold=" + bigImageThreshold + "}";
    }

    /** The normal range of one metric: values within [min, max] count as normal. */
    public static class NormalRanges {
        public String name;
        public double min;
        public double max;

        /** 0 when the metric is this range's and the value lies in it, else -1. */
        public int getRange(String metricName, double value) {
            return name != null && name.equals(metricName) && value >= min && value <= max ? 0 : -1;
        }
    }
}
