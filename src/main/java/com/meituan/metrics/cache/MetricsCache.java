/*
 * Filters reportable metric events through daily limits before they reach the in-memory queue or
 * ReportManager. When no limit is configured, add sends type 1 to the queue, type 2 to a direct
 * report, and type 3 to both. When limits are on, the v1 config governs queued events and the v2
 * config governs direct reports, and each keeps its own total count and per-page counts. The
 * counts are read from storage in the background after init and written back when an activity
 * pauses. drainEvents hands queued events out, and each successful enqueue is also passed to the
 * interceptor chain.
 */
package com.meituan.metrics.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CipStorageDirs;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.db.CacheDbHelper;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.config.MetricsRemoteConfigV2;
import com.meituan.metrics.config.RemoteConfigManager;
import com.meituan.metrics.lifecycle.ActivityLifecycleListener;
import com.meituan.metrics.lifecycle.ForegroundListener;
import com.meituan.metrics.lifecycle.LifecycleMonitor;
import com.meituan.metrics.model.MetricEvent;
import com.meituan.metrics.net.report.ReportManager;
import com.meituan.metrics.util.thread.ThreadManager;
import com.meituan.metrics.util.thread.ThreadTask;
import com.sankuai.common.utils.ListUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class MetricsCache implements ActivityLifecycleListener, ForegroundListener {

    private static MetricsCache instance;
    private MetricsRemoteConfig remoteConfig;
    private CipStorageDirs storage;

    private static final int DEFAULT_LIMIT = Integer.MAX_VALUE;
    private int minimumLimit = DEFAULT_LIMIT;
    /**
     * 每页面已上报次数
     */
    private Map<String, Integer> dayRecords = new ConcurrentHashMap<>();

    /**
     * 每页面已上报次数v2
     */
    private Map<String, Integer> dayRecordsV2 = new ConcurrentHashMap<>();

    /**
     * 已上报总次数
     */
    private int reportCount = 0;

    /**
     * 已上报总次数v2
     */
    private int reportCountV2 = 0;

    /**
     * 全局限制
     */
    private boolean limitEnabled = false;

    /**
     * The queue is unbounded, so offer fails only at Integer.MAX_VALUE pending events; events stay
     * here until drainEvents moves them out.
     */
    private BlockingQueue<MetricEvent> eventQueue = new LinkedBlockingQueue<>();

    /**
     * Registering in the constructor means the singleton gets pause and foreground callbacks as
     * soon as it is first obtained.
     */
    public MetricsCache() {
        LifecycleMonitor.getInstance().addActivityLifecycleListener((ActivityLifecycleListener) this);
        LifecycleMonitor.getInstance().addForegroundListener((ForegroundListener) this);
    }

    public static MetricsCache getInstance() {
        if (instance == null) {
            synchronized (MetricsCache.class) {
                if (instance == null) {
                    instance = new MetricsCache();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.storage = CipStorageDirs.getInstance(context, "metrics_cache", 2);
        ThreadManager.getInstance().submit(new ThreadTask() {
            @Override
            public void runTask() {
                // loadRecords only submits another task, so cleanUp can run before the stored
                // counts are read.
                loadRecords();
                CacheDbHelper.cleanUp(storage);
            }
        });
    }

    public void updateConfig(MetricsRemoteConfig remoteConfig, MetricsRemoteConfigV2 remoteConfigV2) {
        this.remoteConfig = remoteConfig;
        // limitEnabled becomes true when either config has a positive dayLimit or dayLimitPerPage.
        // For example, v1 with both limits at 0 and v2 with dayLimit 50 still enables it.
        if (remoteConfig == null && remoteConfigV2 == null) {
            limitEnabled = false;
        } else if (remoteConfig == null && (remoteConfigV2.dayLimitPerPage > 0 || remoteConfigV2.dayLimit > 0)) {
            limitEnabled = true;
        } else if ((remoteConfigV2 == null) && (remoteConfig.dayLimitPerPage > 0 || remoteConfig.dayLimit > 0)) {
            limitEnabled = true;
        } else if (remoteConfig != null && (remoteConfig.dayLimitPerPage > 0 || remoteConfig.dayLimit > 0) || remoteConfigV2 != null && (remoteConfigV2.dayLimitPerPage > 0 || remoteConfigV2.dayLimit > 0)) {
            limitEnabled = true;
        } else {
            limitEnabled = false;
        }
    }

    private void loadRecords() {
        ThreadManager.getInstance().submit(new ThreadTask() {
            @Override
            public void runTask() {
                // The maps are replaced by what readRecords returns, and the totals are
                // overwritten by the stored values.
                dayRecords = CacheDbHelper.readRecords("reportRecord_", storage, dayRecords);
                reportCount = CacheDbHelper.readCount("reportcount", storage);

                dayRecordsV2 = CacheDbHelper.readRecords("reportRecord_v2_", storage, dayRecordsV2);
                reportCountV2 = CacheDbHelper.readCount("reportcount_v2", storage);

            }
        });
    }

    private void dispatchNewEvent(MetricEvent event) {
        Metrics.getInstance().getInterceptors().onNewEvent(event);
    }

    public void add(MetricEvent event) {
        if (event == null || !event.isReportable()) {
            return;
        }
        // limitEnabled is only set by updateConfig, so every event skips the daily limits until
        // remote config has loaded.
        if (!limitEnabled) {
            recordByType(event);
        } else {
            applyDayLimit(event);
        }

    }


    private void recordByType(MetricEvent event) {
        if (event == null || event.type == -1) {
            return;
        }

        // Type 1 only queues, type 2 only reports directly, and type 3 does both; any other type
        // is dropped.
        if (event.type == 1) {
            enqueue(event);
        } else if (event.type == 2) {
            ReportManager.getInstance().report(event);
        } else if (event.type == 3) {
            enqueue(event);
            ReportManager.getInstance().report(event);
        }
    }

    /**
     * 应用上报控制的记录
     */
    private void applyDayLimit(MetricEvent event) {
        if (event.type == -1) {
            return;
        }
        boolean accept = false;
        boolean acceptv2 = false;

        // The v2 check, which has no normal ranges, guards direct reports. The v1 check, which
        // uses normal ranges, guards queued events. Any type other than 1, 2 or -1 is tested
        // against both.
        if (event.type == 2) {
            MetricsRemoteConfigV2 remoteConfigV2 = RemoteConfigManager.getInstance().getRemoteConfigV2();
            if (remoteConfigV2 != null && isWithinLimit(event, remoteConfigV2.dayLimit, remoteConfigV2.dayLimitPerPage, reportCountV2, dayRecordsV2, null)) {
                acceptv2 = true;
            }
        } else if (event.type == 1) {
            MetricsRemoteConfig remoteConfig = RemoteConfigManager.getInstance().getRemoteConfig();
            if (remoteConfig != null && isWithinLimit(event, remoteConfig.dayLimit, remoteConfig.dayLimitPerPage, reportCount, dayRecords, remoteConfig.normalRanges)) {
                accept = true;
            }
        } else {
            MetricsRemoteConfig remoteConfig = RemoteConfigManager.getInstance().getRemoteConfig();
            MetricsRemoteConfigV2 remoteConfigV2 = RemoteConfigManager.getInstance().getRemoteConfigV2();
            if (remoteConfig != null && isWithinLimit(event, remoteConfig.dayLimit, remoteConfig.dayLimitPerPage, reportCount, dayRecords, remoteConfig.normalRanges)) {
                accept = true;
            }
            if (remoteConfigV2 != null && isWithinLimit(event, remoteConfigV2.dayLimit, remoteConfigV2.dayLimitPerPage, reportCountV2, dayRecordsV2, null)) {
                acceptv2 = true;
            }
        }

        // v1 counters grow only when offer succeeded, so a failed enqueue uses no quota; v2
        // counters grow after every report call.
        if (accept) {
            if (enqueue(event)) {
                reportCount++;
                incrementCount(dayRecords, event.getPageKey());
            }
        }

        if (acceptv2) {
            ReportManager.getInstance().report(event);
            reportCountV2++;
            incrementCount(dayRecordsV2, event.getPageKey());
        }


    }

    /**
     * 上报种数增加
     */
    private void incrementCount(Map<String, Integer> pageRecord, String page) {
        // An event without a page key is not counted per page, although the callers still raise
        // the total.
        if (TextUtils.isEmpty(page) || pageRecord == null) {
            return;
        }
        Integer pageCount = pageRecord.get(page);
        if (pageCount != null) {
            pageRecord.put(page, pageCount + 1);
        } else {
            pageRecord.put(page, 1);
        }
    }

    private boolean isWithinLimit(MetricEvent event, int dayLimit, int dayLimitPerPage, int reportCount, Map<String, Integer> dayRecords, List<MetricsRemoteConfig.NormalRanges> normalRanges) {
        boolean accept;
        String page = event.getPageKey();

        // The per-page limit is skipped for a missing or "default" page key, a per-page limit of
        // 0, or an empty record map. Then only the total applies, and a dayLimit of 0 or less
        // means no limit. For example, dayLimit 100 with reportCount 100 rejects the event.
        if (TextUtils.isEmpty(page) || TextUtils.equals(page, "default") || dayLimitPerPage == 0 || dayRecords == null || dayRecords.size() <= 0) {
            if (dayLimit <= 0) {
                return true;
            } else {
                return reportCount < dayLimit;
            }
        }

        // Example: with dayLimitPerPage 5, dayLimit 100, reportCount 40 and a page count of 5, the
        // test 5 < 5 fails, so the event is rejected unless a normal range matches. A page never
        // seen before always passes the per-page test.
        Integer pageCount = dayRecords.get(page);
        accept = (pageCount == null || pageCount < dayLimitPerPage);
        if (dayLimit > 0) {
            accept = accept && reportCount < dayLimit;
        }

        if (accept) {
            return true;
        } else {
            // An event over its limit is still accepted if its metric value falls in a normal
            // range; v2 checks pass null ranges, so they never reach this step.
            if (!ListUtils.isEmpty(normalRanges)) {
                accept = matchesNormalRange(event, normalRanges);
            }
        }
        return accept;

    }

    private boolean enqueue(MetricEvent event) {
        boolean added = eventQueue.offer(event);
        if (added) {
            dispatchNewEvent(event);
        }
        return added;
    }

    private boolean matchesNormalRange(MetricEvent event, List<MetricsRemoteConfig.NormalRanges> normalRanges) {
        String eventName = event.getMetricName();
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        for (MetricsRemoteConfig.NormalRanges config : normalRanges) {
            // A range result of 0 counts as a match and the first match accepts; an event with no
            // metric name never matches.
            if (config.getRange(eventName, event.getMetricValue()) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves all pending events into the caller's collection; events offered at the same time may
     * land in this batch or in the next one.
     */
    public void drainEvents(Collection<? super MetricEvent> events) {
        eventQueue.drainTo(events);
    }

    //---------------------Activity 生命周期-----------------------//

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Counts are saved only while limits are enabled, and only for maps holding at least one
        // page; each total is saved with its map.
        if (!limitEnabled) {
            return;
        }
        if (dayRecords != null && dayRecords.size() > 0) {
            // Saving runs on a background task so the pause does not wait for storage; the values
            // written are the ones present when the task runs.
            ThreadManager.getInstance().submit(new ThreadTask() {
                @Override
                public void runTask() {
                    CacheDbHelper.saveRecords("reportRecord_", dayRecords, storage);
                    CacheDbHelper.saveCount("reportcount", reportCount, storage);
                }
            });
        }

        if (dayRecordsV2 != null && dayRecordsV2.size() > 0) {
            ThreadManager.getInstance().submit(new ThreadTask() {
                @Override
                public void runTask() {
                    CacheDbHelper.saveRecords("reportRecord_v2_", dayRecordsV2, storage);
                    CacheDbHelper.saveCount("reportcount_v2", reportCountV2, storage);
                }
            });
        }

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {
        // Reloads from storage while limits are enabled and the v1 map is still empty. loadRecords
        // refreshes both the v1 and the v2 records, although only the v1 map is checked here.
        if (!limitEnabled) {
            return;
        }
        if (dayRecords == null || dayRecords.size() == 0) {
            loadRecords();
        }
    }
}
