/*
 * Builds tab-separated lines and hands them to one daemon thread, which appends them to per-day
 * files. Uploads queue on the same thread, so they run after every write queued before them. Until
 * init sets logDir, log() parks lines in the pending list, and init then hands them to the writer
 * in their original order. The public volatile fields are settings other code may change at any
 * time; of them, only enabled, logLevel and maxPendingLogs are read here.
 */
package com.dianping.networklog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's network log. Each line goes, one at a time on the log's own thread, to the day's file
 * (yyyy-MM-dd.log) in the app's "networklog" folder, as: time, type, thread, tags and text,
 * separated by tabs. Lines logged before init wait, up to maxPendingLogs of them, and are written
 * once init gives the log its context.
 */
public class NetworkLogger {

    public interface LogListener {
        void onResult(String json, int resp);
    }

    /**
     * Checked on every log call. False drops lines, including those that would otherwise wait for
     * init.
     */
    public static volatile boolean enabled = true;
    /** Only types up to this level are written. */
    public static volatile long logLevel = Integer.MAX_VALUE;
    public static volatile int encryptMode;
    public static volatile int encryptFlag = -1;
    public static final AtomicInteger encryptChanged = new AtomicInteger();
    /**
     * Cap on lines held before init. Once it is reached, new lines are dropped; the oldest ones
     * are kept.
     */
    public static volatile int maxPendingLogs = 500;
    public static volatile long minFreeSpace = 50L * 1024 * 1024;
    public static volatile long retentionMillis = 7L * 24 * 60 * 60 * 1000;
    public static volatile long expireMillis = 7L * 24 * 60 * 60 * 1000;

    private static final String TAG = "NetworkLogger";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Lines logged before init. It is guarded by its own monitor because log() and init() can run
     * on different threads.
     */
    private static final List<String> pending = new ArrayList<>();
    /**
     * A single thread keeps writes in call order and keeps two of them from appending to a file at
     * once. As a daemon, it does not keep the process alive.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "networklog-writer");
            t.setDaemon(true);
            return t;
        }
    });

    private static volatile Context context;
    private static volatile File logDir;

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        // Keeps the application context when there is one, so a passed Activity is not held.
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        // Once logDir is set, later log calls queue their lines directly instead of into pending.
        logDir = new File(context.getFilesDir(), "networklog");
        final List<String> waiting;
        // Copies and clears the list under the lock so the lines are queued outside it. A line
        // logged by another thread after logDir is set can be queued ahead of these older waiting
        // lines.
        synchronized (pending) {
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (String line : waiting) {
            write(line);
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The folder of the day files; null before init.
     */
    public static File getLogDir() {
        return logDir;
    }

    public static void log(String text, int type) {
        log(text, type, null);
    }

    /**
     * Drops the line when logging is off or type is above logLevel, so with logLevel 3 a type 4
     * line is dropped. The line is formatted now, so its time and thread name are the caller's,
     * not the writer's.
     */
    public static void log(String text, int type, String[] tags) {
        if (!enabled || type > logLevel) {
            return;
        }
        String line = line(String.valueOf(type), text, tags);
        if (logDir == null) {
            synchronized (pending) {
                // Before init, the line waits only while fewer than maxPendingLogs lines are
                // already waiting.
                if (pending.size() < maxPendingLogs) {
                    pending.add(line);
                }
            }
            return;
        }
        write(line);
    }

    /**
     * A line under a named type (e.g. "networkstatus") rather than a number.
     */
    public static void log(String type, String text, String[] tags) {
        if (!enabled) {
            return;
        }
        String line = line(type, text, tags);
        if (logDir == null) {
            synchronized (pending) {
                if (pending.size() < maxPendingLogs) {
                    pending.add(line);
                }
            }
            return;
        }
        write(line);
    }

    /**
     * Sends the logs of the given days (yyyy-MM-dd) to the log service that the setting
     * networklog.url (a system property) names, one request a day, after the lines written before;
     * nothing is sent while the setting is unset.
     */
    public static void upload(final String[] dates, final String unionId) {
        // Reads the property on every call, so it may be set after init. The folder is captured
        // now, but whether a day's file exists is checked only when the task runs.
        final String server = System.getProperty("networklog.url");
        final File dir = logDir;
        if (server == null || server.isEmpty() || dir == null || dates == null) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                // Each day is a separate blocking request. A missing file is skipped, and a failed
                // request is logged without retry, so later days are still sent.
                for (String date : dates) {
                    File file = new File(dir, date + ".log");
                    if (!file.exists()) {
                        continue;
                    }
                    // addPathSegments appends to any path the setting already has, so a setting
                    // ending in /api posts to /api/logger/upload with date and unionId as query
                    // parameters.
                    HttpUrl url = HttpUrl.parse(server).newBuilder().addPathSegments("logger/upload")
                            .addQueryParameter("date", date).addQueryParameter("unionId", unionId).build();
                    Request request = new Request.Builder().url(url)
                            .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), file)).build();
                    try {
                        // The response is closed unread, and its status is not checked.
                        client.newCall(request).execute().close();
                    } catch (IOException e) {
                        Log.w(TAG, "can't upload the log of " + date, e);
                    }
                }
            }
        });
    }

    /**
     * Format is millis, type, thread name, tags joined by '&', then text, separated by tabs. For
     * example, tags {"a","b"} and text "x\ny" end in "a&b\tx y". Newlines in the text become
     * spaces so each entry stays one line of the file; tabs are kept.
     */
    private static String line(String type, String text, String[] tags) {
        StringBuilder sb = new StringBuilder();
        sb.append(System.currentTimeMillis()).append('\t').append(type).append('\t')
                .append(Thread.currentThread().getName()).append('\t');
        if (tags != null) {
            for (int i = 0; i < tags.length; i++) {
                if (i > 0) {
                    sb.append('&');
                }
                sb.append(tags[i]);
            }
        }
        sb.append('\t').append(text == null ? "" : text.replace('\n', ' '));
        return sb.toString();
    }

    /**
     * Only reached once logDir is set, and nothing here sets it back to null, so dir is not null.
     * Each line opens, appends to and closes the file, so nothing stays buffered between lines.
     */
    private static void write(final String line) {
        final File dir = logDir;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // If the folder cannot be created, the line is dropped without a log.
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }
                // The day is taken when the task runs, not when the line was logged, so a line
                // queued just before midnight can land in the next day's file.
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                Writer out = null;
                try {
                    out = new OutputStreamWriter(new FileOutputStream(new File(dir, day + ".log"), true), UTF_8);
                    out.write(line);
                    out.write('\n');
                } catch (IOException e) {
                    Log.w(TAG, "can't write the log", e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }
}
