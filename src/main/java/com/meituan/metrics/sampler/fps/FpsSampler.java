/*
 * Tracks the frame rate for one page, scroll or custom target and reports it as JSON metrics.
 * Callers keep lastTimestamp and lastFrames as the baseline. updateFps sets the rate from a single
 * delta against that baseline, while accumulate adds deltas to totals that computeAverage averages
 * and reset clears. getFps and appendMetrics cap the rate at 60, and appendMetrics also tracks the
 * lowest reported rate before emitting average and minimum metrics named by type.
 */
package com.meituan.metrics.sampler.fps;

import android.text.TextUtils;

import com.meituan.metrics.config.RemoteConfigManager;
import com.meituan.metrics.sampler.BaseSampler;
import com.meituan.metrics.util.MetricUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//最新采样结果
public class FpsSampler extends BaseSampler {
    // 采样间隔内，和上一次采样结果的对比值
    public int lastFrames;
    public long lastTimestamp;
    public boolean ready;

    private final String target; //采样目标key
    private String type; // 类型：页面、滑动、自定义
    private long totalDuration;
    private int totalFrames;
    private double fps = 0;
    /**
     * Integer.MAX_VALUE is a sentinel meaning no minimum has been recorded yet, and isValid checks
     * for it.
     */
    public double minFps = Integer.MAX_VALUE;


    public FpsSampler(String type, String target) {
        this.target = target;
        this.type = type;
        initConfig();
    }

    public String getTarget() {
        return target;
    }

    String mode = "auto";

    private double peakFps = 0;

    private void initConfig() {
        // With an empty type or target the threshold lookup is skipped. An unrecognized type also
        // falls through the switch and leaves the threshold unchanged.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(target)) {
            return;
        }
        switch (type) {
            case "page":
                peak_fps_threshold = RemoteConfigManager.getInstance().getPageFpsThreshold(target);

                break;
            case "scroll":
                peak_fps_threshold = RemoteConfigManager.getInstance().getScrollFpsThreshold(target);
                break;
            case "custom":
                peak_fps_threshold = RemoteConfigManager.getInstance().getCustomFpsThreshold(target);
                break;
        }
    }

    public void updateFps(long currentTimestamp, int currentFrames) {
        long timeSpent = currentTimestamp - lastTimestamp;
        int count = currentFrames - lastFrames;
        if (timeSpent > 0 && count > 0) {
            // Timestamps are in nanoseconds, so 30 frames over 500,000,000 ns gives 30 * 1E9 / 5E8
            // = 60 fps. Non-positive deltas keep the previous fps.
            fps = count * 1E09 / timeSpent;
        }
    }

    void computeAverage() {
        if (totalDuration > 0 && totalFrames > 0) {
            fps = totalFrames * 1E09 / totalDuration;
        }
    }

    /**
     * Adds the deltas from the baseline without moving it, so callers must advance lastTimestamp
     * and lastFrames between calls or the same span is counted again.
     */
    void accumulate(long currentTimestamp, int currentFrames) {
        long timeSpent = currentTimestamp - lastTimestamp;
        int count = currentFrames - lastFrames;
        if (timeSpent > 0 && count > 0) {
            totalDuration += timeSpent;
            totalFrames += count;
        }
    }

    /**
     * Clears only the running totals, while fps, minFps and the baseline keep their values.
     */
    void reset() {
        totalDuration = 0;
        totalFrames = 0;
    }


    @Override
    public boolean isValid() {
        // Within this class minFps leaves its sentinel only in appendMetrics, so validity needs a
        // report that has seen a positive rate.
        return fps > 0 && minFps != Integer.MAX_VALUE;
    }

    @Override
    public String getKey() {
        return target;
    }

    @Override
    public String getMetricName() {

        if (TextUtils.equals("page", type)) {
            return "mobile.fps.page.avg.v2";
        } else if (TextUtils.equals("scroll", type)) {
            return "mobile.fps.scroll.avg.v2";
        } else if (TextUtils.equals("custom", type) && !TextUtils.isEmpty(target)) {
            return "mobile.fps.custom.avg.v2";
        } else {
            return super.getDefaultMetricName();
        }
    }

    @Override
    public double getFps() {
        // 帧率上限为60
        if (fps > 60) {
            // The cap is written back into fps, so later reads and reports also see at most 60.
            fps = 60;
        }
        return fps;
    }

    @Override
    public void appendMetrics(JSONObject object) throws JSONException {
        if (fps > 60) {
            fps = 60;
        }
        // This runs after the cap, so the minimum is at most 60, and a zero rate is never recorded
        // as the minimum.
        if (fps > 0 && minFps > fps) {
            minFps = fps;
        }

        JSONArray metricsArray = new JSONArray();
        JSONObject extra = new JSONObject();
        if (TextUtils.equals("page", type)) {
            extra.put("pageName", target);
            metricsArray.put(MetricUtils.createMetric("mobile.fps.page.avg.v2", decimalFormat.format(fps), extra, tags));
            metricsArray.put(MetricUtils.createMetric("mobile.fps.page.min.v2", decimalFormat.format(minFps), extra, tags));
        } else if (TextUtils.equals("scroll", type)) {
            extra.put("pageName", target);
            metricsArray.put(MetricUtils.createMetric("mobile.fps.scroll.avg.v2", decimalFormat.format(fps), extra, tags));
            metricsArray.put(MetricUtils.createMetric("mobile.fps.scroll.min.v2", decimalFormat.format(minFps), extra, tags));
        } else if (TextUtils.equals("custom", type) && !TextUtils.isEmpty(target)) {
            extra.put("key", target);
            metricsArray.put(MetricUtils.createMetric("mobile.fps.custom.avg.v2", decimalFormat.format(fps), extra, tags));
            metricsArray.put(MetricUtils.createMetric("mobile.fps.custom.min.v2", decimalFormat.format(minFps), extra, tags));
        }
        // For an unrecognized type, or custom with an empty target, an empty metrics array is
        // still written.
        object.put("metrics", metricsArray);
    }
}
