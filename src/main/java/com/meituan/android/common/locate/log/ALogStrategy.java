/*
 * Decides whether log files may be written and uploaded, and keeps the daily upload counters
 * behind those decisions. The constructor loads the mobile-data limit, the last upload time and
 * the daily counters from shared preferences, then clears the counters if the stored reset time is
 * not today. The uploader reports each accepted file through onReportOneFileSuccess, which changes
 * memory only, and then calls onReportBatchFilesOk, so a batch's counters reach preferences only
 * at that call.
 */
package com.meituan.android.common.locate.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.locate.reporter.LocatePrefs;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.Calendar;

public class ALogStrategy {
    /**
     * Tunables read by the writer and the uploader; volatile so a write from one thread is seen by
     * readers on others. The interval is 3,600,000 ms and the size limit is 51,200 bytes.
     */
    public static volatile long uploadIntervalMs = 60 * 60 * 1000L; // 一小时
    public static volatile int uploadLimitCount = 100;
    public static volatile int maxLocalFileCount = 30;
    public static volatile long maxFileSizeBytes = 50 * 1024L;
    public static volatile int maxItemCount = 100;

    /**
     * Only caches the last value read by isWriteEnabled; the switch is re-read from preferences on
     * every call.
     */
    private boolean writeEnabled = false;

    // 以下字段持久化
    private long mobileDataVolumeLimit = 0;
    private long lastReportTime = 0L;
    private long consumedMobileDataSize = 0L;
    private long reportedFileCount = 0L;
    private long lastResetCounterTime = 0L;

    private Context context;
    private SharedPreferences preferences;

    public ALogStrategy(Context context) {
        this.context = context;
        this.preferences = LocatePrefs.getPreferences(context);

        // The stored quota is multiplied by 1024, so the default 256 gives a limit of 262,144,
        // compared against the request byte lengths charged in onReportOneFileSuccess.
        this.mobileDataVolumeLimit = 1024 * preferences.getLong("alog_mobile_data_volumn", 256); // 移动网使用配额
        this.lastResetCounterTime = preferences.getLong("PREF_KEY_LAST_RESET_COUNTER_TIME", 0); // 上次清零的时间
        this.lastReportTime = preferences.getLong("locate_alog_last_report_stample", 0L);
        this.reportedFileCount = preferences.getLong("PREF_KEY_HAS_REPORT_FILE_NUMBER_COUNT", 0L);
        this.consumedMobileDataSize = preferences.getLong("PREF_KEY_HAS_REPORT_DATA", 0L);

        resetCounterIfNewDay();
        LogUtils.d("ALogStrategy init result:" + toString());
    }

    /**
     * 在每日的第一次使用的时候清零
     */
    public void resetCounterIfNewDay() {
        if (context == null || preferences == null) {
            return;
        }
        try {
            // A stored time of 0 is never the same day, so a first run always resets and records a
            // reset time.
            if (isSameDay(lastResetCounterTime)) {
                return;
            }
        } catch (Throwable e) {
            // If the calendar lookup throws, fall back to a plain 24-hour elapsed check against
            // the last reset.
            if (System.currentTimeMillis() - lastResetCounterTime < 24 * 60 * 60 * 1000) {
                return;
            }
        }

        LogUtils.d("ALogStrategy is new day,reset counter");
        // 这里确认已经是新的一天了
        consumedMobileDataSize = 0L;
        reportedFileCount = 0L;
        lastResetCounterTime = System.currentTimeMillis();

        // Persisted at once so a restart later the same day keeps the zeroed counters and the new
        // reset time.
        preferences.edit()
                .putLong("PREF_KEY_HAS_REPORT_DATA", consumedMobileDataSize)
                .putLong("PREF_KEY_HAS_REPORT_FILE_NUMBER_COUNT", reportedFileCount)
                .putLong("PREF_KEY_LAST_RESET_COUNTER_TIME", lastResetCounterTime)
                .apply();
    }

    /**
     * 仅仅通过时间上报
     */
    public boolean shouldUploadByTime() {
        return isUploadTimeGapLongEnough();
    }

    /*************主流程相关************************/
    private boolean isUploadTimeGapLongEnough() {
        // Strict comparison; while lastReportTime is still 0 the gap is the whole epoch time, so a
        // first upload sends every file.
        boolean b = System.currentTimeMillis() - lastReportTime > uploadIntervalMs;
        LogUtils.d("ALogStrategy isUploadTimeGapLongEnough " + b);
        return b;
    }

    /**
     * 开关
     */
    public boolean isWriteEnabled() {
        if (preferences == null) {
            return false;
        }
        // Defaults to enabled when the key was never written.
        writeEnabled = preferences.getBoolean("enable_alog_write", true);
        return writeEnabled;
    }

    /**
     * 在数据配额内
     */
    public boolean hasMobileDataQuota() {
        LogUtils.d("ALogStrategy configed data:" + mobileDataVolumeLimit + " has consume:" + consumedMobileDataSize);
        return consumedMobileDataSize < mobileDataVolumeLimit;
    }

    /**
     * 当天的上传文件数目没超过阈值
     */
    public boolean isReportFileCountUnderLimit() {
        // A value stored under alog_upload_limit overrides the static default of 100. The check is
        // inclusive, so with limit 100 a count of 100 still passes.
        int limit = preferences.getInt("alog_upload_limit", uploadLimitCount);
        LogUtils.d("ALogStrategy report file count:" + reportedFileCount + " limit:" + limit);
        return reportedFileCount <= limit;
    }

    public void onReportOneFileSuccess(long raw, boolean alog) {
        LogUtils.d("ALogStrategy onReportOneFileSuccess");
        // Memory only; onReportBatchFilesOk writes these values to preferences after the batch.
        this.lastReportTime = System.currentTimeMillis();
        this.reportedFileCount++;
        // Only bytes flagged here count against the mobile quota; the uploader passes true when it
        // saw mobile data without Wi-Fi.
        if (alog) {
            this.consumedMobileDataSize += raw;
            LogUtils.d("ALogStrategy mHasConsumeMobileDataSize " + this.consumedMobileDataSize);
        }
    }

    public void onReportBatchFilesOk() {
        LogUtils.d("ALogStrategy onReportBatchFilesOK" + toString());
        // lastResetCounterTime is not written here; only resetCounterIfNewDay persists it.
        preferences.edit()
                .putLong("PREF_KEY_HAS_REPORT_DATA", this.consumedMobileDataSize)
                .putLong("PREF_KEY_HAS_REPORT_FILE_NUMBER_COUNT", this.reportedFileCount)
                .putLong("locate_alog_last_report_stample", this.lastReportTime)
                .apply();
    }

    /**
     * 判断当前时间的date和给定的时间戳是否是同一天
     *
     * @param timestamp 时间戳
     */
    private static boolean isSameDay(long timestamp) {
        if (timestamp == 0) {
            return false;
        }

        // 当前时间所属的日期
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // Calendar.getInstance uses the device's default time zone, so a day means a local
        // calendar day; comparing year as well keeps the same date in two different years apart.
        return today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public String toString() {
        return "ALogStrategy{" + "mLastReportTimeStample=" + lastReportTime + ", mHasConsumeMobileDataSize=" + consumedMobileDataSize + ", mHasReportFileNumber=" + reportedFileCount + ", mLastTimeResetCounter=" + lastResetCounterTime + '}';
    }
}
