/*
 * Turns DNS results (a host, its IP list and an optional tag) into tab-separated lines, limits
 * each host to one line per report interval, and batches the lines. When no flush is pending,
 * report posts one to the main thread 60 seconds later. That flush moves every pending line into a
 * ReportTask on a small thread pool, which joins the lines with newlines and POSTs them as one
 * form field. pendingLock guards lastReportTimes, pendingReports and flushScheduled between report
 * callers and the main-thread flush.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.metrics.traffic.hurl.HurlConnectionWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DnsReporter {
    private static DnsReporter instance;
    /**
     * With one core thread and an unbounded queue, ThreadPoolExecutor never starts a second
     * thread, so uploads run one at a time in submission order.
     */
    private static Executor executor = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    static boolean debug = BuildConfig.DEBUG;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    //连续上报间隔 ms: 5 分钟
    private int reportInterval = 5 * 60 * 1000;
    //上次上报时间，按域名统计
    private HashMap<String, Long> lastReportTimes = new HashMap<>();
    private int reportType;
    /**
     * Lines waiting for the next flush; read and written only under pendingLock.
     */
    private List<String> pendingReports = new LinkedList<>();
    /**
     * True while a delayed flush is posted, so later reports in that window join the same batch
     * instead of posting another.
     */
    private boolean flushScheduled;
    private final Object pendingLock = new Object();

    private DnsReporter(Context context, String appName, int type) {
        this.context = context;
        this.reportType = type;
    }

    /**
     * Only the first call builds the instance; context and type passed later are ignored, and
     * appName is never stored.
     */
    public static synchronized DnsReporter getInstance(Context context, int type, String appName) {
        if (instance == null) {
            instance = new DnsReporter(context, appName, type);
        }
        return instance;
    }

    private final Random random = new Random();
    private int sampleRate = 0;

    /**
     * When rate is nonzero, report draws random.nextInt(100), giving 0 to 99, and returns without
     * queuing when the draw is at most rate: rate 30 drops 31 of the 100 draws, and 99 or more
     * drops every call.
     */
    public void setSampleRate(int rate) {
        this.sampleRate = rate;
    }

    /**
     * 支持设置上报间隔
     *
     * @param interval 最短上报间隔，单位是毫秒
     */
    public void setReportInterval(int interval) {
        // Zero or negative values are ignored and the previous interval (default five minutes)
        // stays.
        if (interval > 0) {
            reportInterval = interval;
        }
    }

    public void report(String hostName, List<String> ips) {
        report(hostName, ips, null);
    }

    public void report(String hostName, List<String> ips, String tag) {
        //随机采样
        if (sampleRate != 0 && random.nextInt(100) <= sampleRate) {
            return;
        }

        synchronized (pendingLock) {
            //核对参数
            if (TextUtils.isEmpty(hostName) || ips == null || ips.isEmpty()) {
                return;
            }
            //判断是否需要上报
            if (lastReportTimes.containsKey(hostName) && (lastReportTimes.get(hostName) + reportInterval) > System.currentTimeMillis()) {
                return;
            }
            //记录上报时间
            lastReportTimes.put(hostName, System.currentTimeMillis());
            //拼接payload
            StringBuilder payload = new StringBuilder();
            payload.append(hostName).append("\t");
            for (int i = 0; i < ips.size(); i++) {
                payload.append(ips.get(i));
                if (i < ips.size() - 1) {
                    payload.append(",");
                }
            }

            if (!TextUtils.isEmpty(tag)) {
                payload.append("\t").append(tag);
            }

            final String dnsReport = payload.toString();
            //加入待上报队列
            pendingReports.add(dnsReport);
            // Runs while pendingLock is held, so checking and setting flushScheduled cannot
            // interleave with the main-thread flush.
            scheduleFlush();
        }
    }

    private void scheduleFlush() {
        if (!flushScheduled) {
            flushScheduled = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Copying then clearing under the lock means reports arriving during an upload
                    // go into the next batch, not the one being sent.
                    synchronized (pendingLock) {
                        if (!pendingReports.isEmpty()) {
                            List<String> copy = new LinkedList<>();
                            copy.addAll(pendingReports);
                            pendingReports.clear();
                            ReportTask task = new ReportTask(copy);
                            executor.execute(task);
                            flushScheduled = false;
                        }
                    }
                }
            }, 60 * 1000);
        }
    }

    private void sendDnsReport(String dnsReport) {
        String baseUrl = UrlProvider.getDnsReportUrl();
        // The base URL is used as given with v=3 appended directly, so any separator before it
        // must already be part of that URL.
        String reqUrl = new StringBuilder(baseUrl).append("v=3").toString();
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            URL url = new URL(reqUrl);

            if (debug) {
                Log.d("DNSMonitorService", "DNS URL : " + url);
            }

            conn = (HttpURLConnection) HurlConnectionWrapper.wrap(url.openConnection());
            conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            out = conn.getOutputStream();
            // The one-argument encode uses the platform default charset; the body becomes
            // &content= plus the encoded text and is written only when that text is non-empty.
            String content = URLEncoder.encode(dnsReport);
            StringBuilder postData = new StringBuilder("&content=");
            postData.append(content);
            if (!TextUtils.isEmpty(content)) {
                out.write(postData.toString().getBytes());
            }

            in = conn.getInputStream();

            int code = conn.getResponseCode();
            // Any 2xx code counts as success, e.g. 204 / 100 = 2; the result is only logged and
            // the batch is not kept or retried either way.
            boolean isSuccess = (code / 100) == 2;
            if (isSuccess) {
                if (debug) {
                    Log.d("DNSMonitorService", "DNS report send success");
                }
            } else {
                if (debug) {
                    Log.e("DNSMonitorService", "Failed to send DNS report");
                }
            }
        } catch (Exception e) {
            if (debug) {
                Log.e("DNSMonitorService", "Failed to send DNS report " + e);
            }
        } catch (Error e) {
            if (debug) {
                Log.e("DNSMonitorService", "Failed to send DNS report " + e);
            }
        } finally {
            // The finally block closes both streams and disconnects on success and failure alike.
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
     * Joins its lines on the pool thread, each followed by a newline, so two lines give L1,
     * newline, L2, newline; a null or empty list gives an empty string.
     */
    private class ReportTask implements Runnable {
        private List<String> lines;

        public ReportTask(List<String> lines) {
            this.lines = lines;
        }

        @Override
        public void run() {
            StringBuilder builder = new StringBuilder();
            if (lines != null && !lines.isEmpty()) {
                for (String line : lines) {
                    builder.append(line).append("\n");
                }
            }
            final String dnsReport = builder.toString();
            sendDnsReport(dnsReport);
        }

    }

}
