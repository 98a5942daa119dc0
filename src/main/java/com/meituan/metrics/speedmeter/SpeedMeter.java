/*
 * Records the elapsed time of named steps, measured from a fixed start time, and on a single
 * report call adds them to MetricsCache as SpeedMeterRecord entries. Steps are stored by
 * recordStep until finish or report sets the finished flag. report then asks RemoteConfigManager
 * which mode applies to this meter's type and task id, and sends a summary, a detailed record, or
 * both.
 */
package com.meituan.metrics.speedmeter;

import android.text.TextUtils;

import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.config.RemoteConfigManager;
import com.meituan.metrics.util.ProcessUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 测速类，记录各阶段耗时并上报
 */
public class SpeedMeter {
    private final Map<String, Long> timings = new ConcurrentHashMap<>(10);
    private final int type;
    private final long startTime;
    private final String taskId;
    /**
     * Elapsed time of the latest stored step, which is reported under the key "total".
     */
    private long lastTime;
    private boolean finished;

    SpeedMeter(int type, String meterTaskId, long startTime) {
        this.type = type;
        this.startTime = startTime;
        this.taskId = meterTaskId;
        // Only type 1, the process-start meter built by startTotal, may have no task id; the other
        // types need one because the config lookups in report are keyed by it.
        if (type != 1 && TextUtils.isEmpty(meterTaskId)) {
            throw new IllegalArgumentException("meterTaskId不能为空，页面和自定义测速必须指定名称");
        }
    }

    /**
     * 创建总耗时测速
     */
    public static SpeedMeter startTotal() {
        return new SpeedMeter(1, null, ProcessUtils.getProcessStartTime());
    }

    public SpeedMeter recordStep(String phaseName) {
        // A start time of zero or less turns every step into a no-op, and report also stops on it.
        if (finished || startTime <= 0) {
            return this;
        }
        putTiming(phaseName, ProcessUtils.getCurrentTime() - startTime);
        return this;
    }

    private void putTiming(String key, long value) {
        // A negative elapsed time, meaning a clock reading earlier than the start, ends the meter
        // instead of storing the step, so a later report sends nothing.
        if (value < 0) {
            finish();
        } else {
            timings.put(key, value);
            lastTime = value;
        }
    }

    public void finish() {
        finished = true;
    }


    public void report(final Map<String, Object> reportTags, final String contextId) {
        if (finished) {
            return;
        }
        // Set before any check, so report runs at most once even when it returns early below.
        finished = true;

        if (RemoteConfigManager.getInstance().getRemoteConfig() == null) {
            return;
        }

        // This local value only selects which records to send; the records themselves carry the
        // field type.
        int type = -1;
        if (this.type == 2) {
            type = RemoteConfigManager.getInstance().getBizReportType(taskId);
            if (type == -1) {
                return;
            }
        } else if (this.type == 3) {
            type = RemoteConfigManager.getInstance().getPvReportType(taskId);
            if (type == -1) {
                return;
            }
        } else if (this.type == 1) {
            type = RemoteConfigManager.getInstance().getTotalReportType();
            if (type == -1) {
                return;
            }
        }
        if (startTime <= 0) {
            return;
        }

        if (type == 1) {
            reportSummary();
        } else if (type == 2) {
            reportDetailed(reportTags, contextId);
        } else if (type == 3) {
            reportSummary();
            reportDetailed(reportTags, contextId);
        }
    }

    private void reportSummary() {
        MetricsCache cache = MetricsCache.getInstance();
        SpeedMeterRecord record = new SpeedMeterRecord("total", lastTime, type, taskId);
        record.reportType = 1;
        cache.add(record);

        for (String key : timings.keySet()) {
            cache.add(new SpeedMeterRecord(key, timings.get(key), type, taskId, 1));
        }
    }

    private void reportDetailed(Map<String, Object> reportTags, String contextId) {
        MetricsCache cache = MetricsCache.getInstance();
        SpeedMeterRecord record = new SpeedMeterRecord("total", lastTime, timings, type, taskId);
        record.reportType = 2;
        record.reportTags = reportTags;
        record.contextId = contextId;
        cache.add(record);
    }
}
