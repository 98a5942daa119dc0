/*
 * Uploads crash stack traces to a remote error endpoint, with a per-day cap kept in the location
 * SDK preferences. reportCrash first reloads the cap and the day's count, resetting the count when
 * the stored time is not today. It then builds a text report, flattens it into a JSON payload,
 * gzips it and posts it with a shared HTTP client. Only a post answered with 200 and a body
 * containing success counts toward the cap. The counters are static and reportCrash is
 * synchronized, so concurrent crashes are reported one at a time.
 */
package com.sankuai.meituan.location.collector.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.meituan.android.common.locate.reporter.LocatePrefs;
import com.meituan.metrics.traffic.reflection.HttpClientTrafficHook;
import com.sankuai.meituan.location.collector.LocationCollector;
import com.sankuai.meituan.location.collector.utils.Json.JsonSerializer;

public class CrashReporter {
    /**
     * Taken from LocationCollector on each report, so reportCrash returns at once while the
     * location SDK has no context.
     */
    private static Context appContext = null;
    /**
     * The daily cap, the number of counted posts today, and the time of the last counted post. All
     * three are reloaded from preferences by loadReportState on every report.
     */
    private static long reportLimit = 0;
    private static int reportCount = 0;
    private static long lastReportTime = 0;
    /**
     * Created on the first post and reused afterwards. If creation fails it stays null, so the
     * next post tries again.
     */
    private static HttpClient httpClient = null;

    /**
     * Returns the package name and versionName joined by a colon, or an empty string on any
     * failure.
     */
    private static String getAppVersionInfo(Context context) {
        String info = "";
        try {
            info = context.getApplicationContext().getPackageName()
                    + ":"
                    + context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            CollectorLog.logException(CrashReporter.class, e);
        }
        return info;
    }

    private static void loadReportState(Context context, SharedPreferences preferences) {
        if (context == null || preferences == null) {
            return;
        }
        reportLimit = getReportLimit(context);
        reportCount = preferences.getInt("has_report_time", 0);
        lastReportTime = preferences.getLong("last_report_stample", 0);
        // A missing timestamp (0) or a different day resets the count to 0 and stamps the current
        // time, which starts a new daily window.
        if (!isSameDay(lastReportTime)) {
            reportCount = 0;
            preferences.edit().putInt("has_report_time", reportCount).apply();
            lastReportTime = System.currentTimeMillis();
            preferences.edit().putLong("last_report_stample", lastReportTime)
                    .apply();
        }
    }

    private static int getReportLimit(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return 0;
        }
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = LocatePrefs.getPreferences(appContext);
        if (preferences == null) {
            return 0;
        }
        // Defaults to 5 when unset and is clamped to 0..50. Example: a stored 80 becomes 50, and
        // -3 becomes 0, which blocks every report.
        int limit = preferences.getInt("crash_upload_limit", 5);
        if (limit < 0) {
            limit = 0;
        }
        if (limit > 50) {
            limit = 50;
        }
        return limit;
    }

    private static boolean isSameDay(long lastTime){
        if(lastTime == 0){
            return false;
        }
        try{
            // Only the day of month is compared, so a stamp from the 3rd of an earlier month
            // counts as the same day when today is the 3rd.
            int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            Calendar oldCalendar = Calendar.getInstance();
            oldCalendar.setTimeInMillis(lastTime);
            return nowDay == oldCalendar.get(Calendar.DAY_OF_MONTH);
        }catch (Throwable e){
            CollectorLog.logException(CrashReporter.class ,e);
            return false;
        }
    }

    public synchronized static void reportCrash(Throwable e) {
        appContext = LocationCollector.getMyContext();
        if (e == null || appContext == null) {
            return;
        }
        try {
            SharedPreferences preferences = LocatePrefs
                    .getPreferences(appContext);
            if (preferences == null) {
                return;
            }
            loadReportState(appContext, preferences);
            // The cap is checked before the report is built, so a report over the limit costs no
            // string or network work.
            if (reportCount >= reportLimit) {
                return;
            }
            String content = "time:" + System.currentTimeMillis() + "\n";
            content += "deviceModel:" + Build.MODEL
                    + "\n";
            content += "deviceOSVersion:"
                    + android.os.Build.VERSION.RELEASE + "\n";
            content += "AppInfo:" + getAppVersionInfo(appContext) + "\n";
            content += "stackTrace:" + stackTraceToString(e) + "\n";
            // The count and timestamp are saved only after a successful post, so failed uploads do
            // not use up the day's allowance.
            if (postReport(content)) {
                reportCount++;
                preferences.edit().putInt("has_report_time", reportCount)
                        .apply();
                preferences
                        .edit()
                        .putLong("last_report_stample", System.currentTimeMillis())
                        .apply();
            }
        } catch (Throwable e2) {
            CollectorLog.logException(CrashReporter.class, e2);
            return;
        }
    }

    private static String toJson(String content) {
        if (content == null) {
            return null;
        }
        try {
            ErrorPayload payload = new ErrorPayload();
            // Newlines become | and every =, # and & is removed. Example: a=b, a newline, then c
            // becomes ab|c.
            payload.message = content.replaceAll("\\n", "|").replaceAll("(=|#|&)", "");
            JsonSerializer serializer = new JsonSerializer();
            return serializer.serialize(payload);
        } catch (Throwable e) {
            CollectorLog.log("CrashReporter json Exception");
            return null;
        }
    }

    private static boolean postReport(String content) {
        if (httpClient == null) {
            try {
                DefaultHttpClient dfc = new DefaultHttpClient();
                HttpClientTrafficHook.hook(dfc);
                HttpClientTrafficHook.hook(dfc);
                httpClient = dfc;

            }catch (Throwable e){
                CollectorLog.logException(CrashReporter.class,e);
            }
            if (httpClient == null) {
                return false;
            }
        }
        byte[] dataBytes = null;
        try {
            String json = toJson(content);
            if (json == null) {
                return false;
            }
            // The JSON is encoded as UTF-8 and gzip-compressed. The request later carries the
            // gzipped header alongside this body.
            dataBytes = GzipUtil.compress(json.getBytes("UTF8"));
        } catch (Throwable e) {
            CollectorLog.log("CrashReporter json or gzip generate exception");
        }
        if (dataBytes == null) {
            return false;
        }
        try {
            HttpPost postRequest = new HttpPost(
                    "https://api.example/locate/v2/sdk/error");
            postRequest.addHeader("gzipped", "1");
            ByteArrayEntity reqEntity = new ByteArrayEntity(dataBytes);
            postRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(postRequest);
            // Success needs both status 200 and a body containing success. Any other response, or
            // any exception, gives false.
            if (response.getStatusLine().getStatusCode() == 200
                    && EntityUtils.toString(response.getEntity(), "UTF-8")
                    .contains("success")) {
                CollectorLog.log("CrashReporter report success");
                return true;
            }
        } catch (Throwable e) {
            CollectorLog.logException(CrashReporter.class, e);
        }
        return false;
    }

    private static String stackTraceToString(Throwable e) {
        if (e == null) {
            return "";
        }
        try {
            StringWriter strWriter = new StringWriter();
            PrintWriter w = new PrintWriter(strWriter);
            // printStackTrace writes the full trace, including causes, into the StringWriter.
            e.printStackTrace(w);
            return strWriter.toString();
        } catch (Throwable e2) {
            CollectorLog.logException(CrashReporter.class, e2);
            return "";
        }
    }

    /**
     * The object handed to JsonSerializer. message carries the flattened report, and code and key
     * are fixed field values.
     */
    private static class ErrorPayload{
        public String message;
        public String code = "YOUR_REPORT_CODE";
        public String key = "YOUR_REPORT_KEY";
        public ErrorPayload(){

        }
    }
}
