/*
 * Sends push log entries to a report endpoint as a single JSON POST, together with any entries
 * left in StatisticsStore by earlier failed sends. reportLog drops empty input and queues the work
 * on the PushExecutors executor, so callers never block on the network. sendLogs reads the cached
 * entries, appends the new one, and posts them all. On a 2xx response it clears the store; on any
 * other response or exception it caches only the new entry. A single instance is shared, and its
 * context is kept in a static field.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dianping.base.push.pushservice.util.PushExecutors;

public class PushLogReporter {
    private static final String logTag = "m";
    private static PushLogReporter instance;
    /**
     * This field is static and is written only by the constructor, so it keeps the context from
     * the first getInstance call.
     */
    private static Context appContext;
    private StatisticsStore statisticsStore;

    private PushLogReporter(Context context) {
        appContext = context;
        try {
            // If the store cannot be built, the field stays null and sendLogs returns without
            // sending anything.
            this.statisticsStore = new StatisticsStore(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The method is synchronized, so the inner block is a second lock on the same class object.
     * After the first call, the context argument is ignored.
     */
    public static synchronized PushLogReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (PushLogReporter.class) {
                if (instance == null) {
                    instance = new PushLogReporter(context);
                }
            }
        }
        return instance;
    }

    public synchronized void reportLog(final String log) {
        // Null or empty entries are dropped here, before anything is queued.
        if (TextUtils.isEmpty(log)) {
            return;
        }
        // The send runs on the shared executor, so reportLog returns at once.
        PushExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sendLogs(log);
            }
        });
    }

    private void sendLogs(String log) {
        if (this.statisticsStore == null) {
            return;
        }
        OutputStream out = null;
        HttpURLConnection connection = null;
        try {
            URL url;
            // The endpoint is chosen per send, so switching the test-environment flag takes effect
            // on the next report.
            if (PushConfig.DeviceConfig.isTestEnv(appContext)) {
                url = new URL("https://push.staging.example/sdklog/report");
            } else {
                url = new URL("https://push.example/sdklog/report");
            }
            // Start of the timing window, in milliseconds since boot. It is reported to the
            // monitor as the request duration.
            long beginTime = android.os.SystemClock.elapsedRealtime();
            connection = (HttpURLConnection) com.meituan.metrics.traffic.hurl.ConnectionWrapper.wrap(url.openConnection());
            connection.setRequestProperty("PushToken", PushConfig.getPushToken(appContext));
            connection.setRequestProperty("SdkVersion", PushConfig.SDK_VERSION);
            connection.setRequestProperty("AppName", PushConfig.appName);
            connection.setRequestProperty("PhoneType", String.valueOf(1));
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setUseCaches(false);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // The connection is opened before the body is built. If building the body throws, the
            // catch still caches the new entry.
            connection.connect();

            ArrayList<String> logs = this.statisticsStore.getLogs();
            // Cached entries come first and the new entry is last. Each one must parse as a JSON
            // object, or new JSONObject throws and the catch caches only the new entry.
            logs.add(log);
            JSONArray logsArray = new JSONArray();
            for (String entry : logs) {
                logsArray.put(new JSONObject(entry));
            }
            JSONObject logsJson = new JSONObject();
            // The request body has the shape {"logarray":[...]}.
            logsJson.put("logarray", logsArray);
            PushLog.info(logTag, "size " + logsArray.length() + " logsArray to be sent" + "," + "log: " + logsJson.toString());
            out = connection.getOutputStream();
            out.write(logsJson.toString().getBytes("UTF-8"));
            int responseCode = connection.getResponseCode();
            // Integer division maps 200–299 to 2, so any 2xx counts as success. For example,
            // 204/100 = 2, but 304/100 = 3.
            if (responseCode / 100 == 2) {
                PushLog.info(logTag, "Log send successfully, count = " + logs.size());
                // This clears every stored row, including the cached ones that were just sent.
                this.statisticsStore.clearLogs();
            } else {
                PushLog.info(logTag, "Failed to send log,responseCode: " + responseCode + "," + "responseMessage: " + connection.getResponseMessage() + "; cache to database");
                // Only the new entry is saved. The earlier cached rows were never cleared, so they
                // stay for the next attempt.
                this.statisticsStore.saveLog(log);
            }
            if (PushConfig.getMonitorService() != null) {
                // The response code and elapsed milliseconds are reported under the key
                // "pushsdklogreport".
                PushConfig.getMonitorService().pv4(0L, "pushsdklogreport", 0, 1, connection.getResponseCode(),
                        0, 0, (int) (android.os.SystemClock.elapsedRealtime() - beginTime), null, null, 1);
            }
        } catch (Throwable e) {
            PushLog.error(logTag, e.toString());
            PushLog.info(logTag, "Failed to send log, cache to database");
            this.statisticsStore.saveLog(log);
            if (PushConfig.getMonitorService() != null) {
                // A failure is reported with code -100, a duration of 0, and the exception text.
                PushConfig.getMonitorService().pv4(0L, "pushsdklogreport", 0, 1, -100,
                        0, 0, 0, null, e.toString(), 1);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    PushLog.error(logTag, e.toString());
                }
            }
        }
    }
}
