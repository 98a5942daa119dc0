/*
 * Uploads buffered metric records grouped by product and unionId. flush queues work on a small
 * thread pool that reloads per-id sample rates from the switch config JSON, takes every pending
 * record under lock, groups them by the key product-unionId, and sends each group as one POST.
 * Each body carries the device-wide commonTags and one item per record; it is also logged in plain
 * JSON through NetworkLogger and passed through DeviceInfo2.encode before writing. The single
 * instance is created with double-checked locking, and creating it queues a first sample-rate
 * load.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dianping.logreportswitcher.SwitchConfig;
import com.dianping.monitor.DeviceInfo2;
import com.dianping.networklog.NetworkLogger;
import com.meituan.metrics.traffic.hurl.HurlConnectionWrapper;

class MetricReporter {
    static boolean debug = BuildConfig.DEBUG;
    /**
     * Key list passed to NetworkLogger.log with every body sent.
     */
    private static final String[] metricsKeys = {"catmetrics"};
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static MetricReporter instance;
    /**
     * One core thread with an unbounded queue never grows, so the refresh and flush tasks run one
     * after another and lastConfig is only touched from that thread.
     */
    private static final Executor executor = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final Object lock = new Object();
    /**
     * Guarded by lock; flush swaps the whole list out in one step.
     */
    private final List<MetricRecord> pendingRecords = new ArrayList<>();
    /**
     * Maps a lowercased config id to its sample times 1000, e.g. 0.05 becomes 50 and 1 becomes
     * 1000.
     */
    private final ConcurrentHashMap<String, Integer> sampleRates = new ConcurrentHashMap<>();
    /**
     * Starts empty, so the first non-empty config is always parsed; an identical string later
     * skips the parse.
     */
    private String lastConfig = "";
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> commonTags = new HashMap<>();

    /**
     * Fills the four tags that go into every payload's commonTags; platform is always 1 and the
     * context is used only here, not kept.
     */
    private MetricReporter(Context context) {
        commonTags.put("platform", String.valueOf(1));
        commonTags.put("sysVersion", DeviceInfo2.getSysVersion());
        commonTags.put("appVersion", String.valueOf(DeviceInfo2.getAppVersion(context)));
        commonTags.put("model", DeviceInfo2.getModel());
    }

    /**
     * Only the context from the first call is used.
     */
    public static MetricReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (MetricReporter.class) {
                if (instance == null) {
                    instance = new MetricReporter(context);
                    instance.scheduleRefresh();
                }
            }
        }
        return instance;
    }

    private void scheduleRefresh() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshSampleRates();
            }
        });
    }

    private void refreshSampleRates() {
        String config = SwitchConfig.getInstance().getConfigJson();
        if (TextUtils.isEmpty(config) || lastConfig.equals(config)) {
            return;
        }

        // Stored before parsing, so a malformed config is not parsed again until the string
        // changes.
        lastConfig = config;

        try {
            JSONArray array = new JSONArray(config);
            // Cleared before refilling, so ids absent from the new config lose their rate and
            // entries with an empty id are skipped.
            sampleRates.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object != null) {
                    String id = object.optString("id");
                    // The cast truncates toward zero: 0.0555 gives 55.5 and then 55; a missing
                    // sample gives NaN, which casts to 0.
                    int sample = (int) (object.optDouble("sample") * 1000);
                    if (!TextUtils.isEmpty(id)) {
                        sampleRates.put(id.toLowerCase(), sample);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each record becomes an item with kvs, tags, ts and extra only when non-empty; if a put
     * throws midway, the partly filled item is still added to data.
     */
    private JSONObject buildPayload(List<MetricRecord> batch) {
        JSONObject request = new JSONObject();
        JSONArray data = new JSONArray();

        for (MetricRecord record : batch) {
            JSONObject item = new JSONObject();
            try {
                item.put("kvs", toJson2(record.kvs));
                item.put("tags", toJson(record.tags));
                item.put("ts", record.timestamp);
                if (!TextUtils.isEmpty(record.extra)) {
                    item.put("extra", record.extra);
                }
            } catch (Exception e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
            data.put(item);
        }

        try {
            request.put("commonTags", toJson(commonTags));
            request.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Returns null for a null or empty map, and JSONObject.put drops a key whose value is null, so
     * such tags leave no tags field.
     */
    private JSONObject toJson(Map<String, String> tags) throws JSONException {
        if (tags == null || tags.isEmpty()) return null;

        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }

    /**
     * Each key maps to a JSON array of its floats; a key with a null or empty list gets null and
     * is left out.
     */
    private JSONObject toJson2(Map<String, List<Float>> tags) throws JSONException {
        if (tags == null || tags.isEmpty()) return null;

        JSONObject json = new JSONObject();
        for (Map.Entry<String, List<Float>> entry : tags.entrySet()) {
            json.put(entry.getKey(), toJsonArray(entry.getValue()));
        }
        return json;
    }

    private JSONArray toJsonArray(List<Float> list) {
        if (list == null || list.isEmpty()) return null;
        JSONArray array = new JSONArray();
        for (float x : list) {
            try {
                // The float widens to double, and JSONArray.put(double) throws for NaN or
                // infinities; catching it skips only that value.
                array.put(x);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Returns at once; all work, including the sample-rate reload, happens on the executor thread.
     */
    void flush() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshSampleRates();
                List<MetricRecord> batch;
                synchronized (lock) {
                    // Copy and clear under lock so records added during the upload wait for the
                    // next flush.
                    batch = new ArrayList<>(pendingRecords);
                    pendingRecords.clear();
                }
                if (batch.isEmpty()) {
                    return;
                }

                Map<String, List<MetricRecord>> groupedScopeBatches = new HashMap<>();
                for (MetricRecord record : batch) {
                    // String concatenation turns a null unionId into the text null, e.g. product 7
                    // with no unionId gives 7-null, so records with different product or unionId
                    // never share a request.
                    String key = record.product + "-" + record.unionId;
                    List<MetricRecord> scopeBatch;
                    if (groupedScopeBatches.containsKey(key)) {
                        scopeBatch = groupedScopeBatches.get(key);
                    } else {
                        scopeBatch = new ArrayList<>();
                        groupedScopeBatches.put(key, scopeBatch);
                    }
                    scopeBatch.add(record);
                }

                for (List<MetricRecord> scopeBatch : groupedScopeBatches.values()) {
                    sendBatch(scopeBatch);
                }
            }
        });
    }

    private void sendBatch(List<MetricRecord> scopeBatch) {
        if (scopeBatch == null || scopeBatch.isEmpty()) {
            return;
        }

        String baseUrl = UrlProvider.getMetricUrl();
        // Product and unionId come from the first record; grouping guarantees every record in the
        // batch shares them.
        String productId = scopeBatch.get(0).product;
        String unionId = scopeBatch.get(0).unionId;

        StringBuilder reportUrl = new StringBuilder();
        // Values go in unencoded, e.g. p=7, v=2 and unionId=u1 when present; v is always 2.
        reportUrl.append(baseUrl).append("?");
        reportUrl.append("p=").append(productId);
        reportUrl.append("&v=").append(2);
        if (unionId != null) {
            reportUrl.append("&unionId=").append(unionId);
        }

        String url = reportUrl.toString();
        if (debug) {
            Log.d("MetricMonitorService", "url URL : " + url);
        }
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) HurlConnectionWrapper.wrap(urlObj.openConnection());
            conn.setReadTimeout(15 * 1000);
            conn.setConnectTimeout(15 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            JSONObject jsonObj = buildPayload(scopeBatch);

            if (debug) {
                Log.d("MetricMonitorService", "object json: " + jsonObj);
            }

            //for network log
            NetworkLogger.log(jsonObj.toString(), 5, metricsKeys);

            // getBytes uses the platform default charset before DeviceInfo2.encode transforms the
            // body.
            byte[] postData = DeviceInfo2.encode(jsonObj.toString().getBytes());
            out = conn.getOutputStream();
            out.write(postData);

            in = conn.getInputStream();
            int code = conn.getResponseCode();
            // Any 2xx code counts as success; the group is only logged and not retried either way.
            boolean isSuccess = (code / 100) == 2;

            if (isSuccess) {
                if (debug) {
                    Log.d("MetricMonitorService", "Metric report send success, code: " + code);
                }
            } else {
                if (debug) {
                    Log.e("MetricMonitorService", "Failed to send Metric report, code: " + code);
                }
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
                Log.e("MetricMonitorService", "Failed to send Metric report");
            }
        } finally {
            // Streams are closed and the connection dropped on every path.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * One metric sample: timestamp becomes ts, kvs become float arrays, extra is sent only when
     * non-empty, and product with unionId choose the request URL rather than the body.
     */
    static class MetricRecord {
        long timestamp;
        Map<String, List<Float>> kvs;
        Map<String, String> tags;
        String product;
        String unionId;
        String extra;
    }
}
