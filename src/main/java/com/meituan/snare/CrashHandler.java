/*
 * Records uncaught Java exceptions into a tombstone file, then passes them on to whatever default
 * handler was installed before. init stores the context and config and installs this singleton as
 * the process-wide default handler. uncaughtException restores the earlier handler, writes the log
 * and then delegates to that handler. The log holds the stack trace, optionally followed by
 * process, device, main-thread, logcat, memory, descriptor and thread sections chosen by the
 * config. Afterwards ActionState is told whether the trace reached disk.
 */
package com.meituan.snare;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Date;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    private Context context;
    private CrashConfig config;

    private Thread.UncaughtExceptionHandler defaultHandler = null;

    private CrashHandler() {

    }

    static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Context and config are replaced on every call. The earlier handler is captured, and this
     * instance installed, only while defaultHandler is still null, so a repeated call does not
     * chain this handler to itself.
     */
    void init(Context context, CrashConfig config) {
        this.context = context;
        this.config = config;

        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler == null) {
            defaultHandler = currentHandler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The earlier handler is put back first, so an uncaught exception raised after this point
        // goes straight to it instead of re-entering this method.
        if (defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }

        // Any failure while writing is only logged, so the earlier handler is still reached.
        try {
            writeCrashLog(thread, ex);
        } catch (Throwable e) {
            DebugLog.logErrorWithThrowable(ActionState.logTag, "java handleException crash", e);
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Builds the whole tombstone in one pass. The stack trace is rendered to a string before the
     * file is opened, so finishCrash receives it even when opening or writing fails.
     */
    private void writeCrashLog(Thread thread, Throwable ex) {
        Date date = new Date();
        File file = new File(FilePaths.getInstance().getTombstonePath());

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        String stacktrace = stringWriter.toString();

        boolean success = false;
        RandomAccessFile fileOutputStream = null;
        try {
            // Mode "rws" makes every write reach storage synchronously together with the file
            // metadata, so whatever was written survives if the process dies partway through the
            // dump.
            fileOutputStream = new RandomAccessFile(file, "rws");
            fileOutputStream.write("****************Tombstone****************".getBytes("UTF-8"));
            fileOutputStream.write("\n".getBytes("UTF-8"));

            fileOutputStream.write(stacktrace.getBytes("UTF-8"));
            // once the stack trace is written, the crash counts as recorded even if later sections fail
            success = true;
            // Callbacks run only after the trace is on disk. If onCrash throws, the outer catch
            // skips the detailed dump, but success stays true.
            CrashCallbacks.getInstance().onCrash();
            if (config.dumpEnabled) {
                fileOutputStream.write("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---".getBytes("UTF-8"));
                fileOutputStream.write("\n".getBytes("UTF-8"));

                // process and device details
                int pid = android.os.Process.myPid();
                int tid = android.os.Process.myTid();
                String threadName = thread.getName();
                String time = ActionState.getInstance().dateFormat.format(date);

                StringBuilder builder = new StringBuilder();
                // Each field is written as a label line followed by a value line.
                builder.append("Crash type").append("\n").append("java").append("\n");
                builder.append("Crash UUID").append("\n").append(FilePaths.getInstance().getCrashUuid()).append("\n");
                builder.append("Start time").append("\n").append(ActionState.getInstance().startTime).append("\n");
                builder.append("Crash time").append("\n").append(time).append("\n");
                builder.append("Pid").append("\n").append(pid).append("\n");
                builder.append("Process name").append("\n").append(config.processName).append("\n");
                builder.append("Tid").append("\n").append(tid).append("\n");
                builder.append("Thread name").append("\n").append(threadName).append("\n");
                // An empty configured version falls back to the version name that SystemInfo reads
                // through the context.
                builder.append("App version").append("\n").append(TextUtils.isEmpty(config.appVersion) ? SystemInfo.getVersionName(context) : config.appVersion).append("\n");
                builder.append("APK Hash").append("\n").append(config.apkHash).append("\n");
                builder.append("Rooted").append("\n").append(SystemInfo.isRooted()).append("\n");
                builder.append("API level").append("\n").append(Build.VERSION.SDK_INT).append("\n");
                builder.append("OS version").append("\n").append(Build.VERSION.RELEASE).append("\n");
                builder.append("ABI list").append("\n").append(SystemInfo.getAbiList()).append("\n");
                builder.append("Manufacturer").append("\n").append(Build.MANUFACTURER).append("\n");
                builder.append("Brand").append("\n").append(Build.BRAND).append("\n");
                builder.append("Model").append("\n").append(Build.MODEL).append("\n");
                builder.append("Build fingerprint").append("\n").append(Build.FINGERPRINT).append("\n");
                fileOutputStream.write(builder.toString().getBytes("UTF-8"));

                Thread mainThread = Looper.getMainLooper().getThread();
                // The main thread's stack is added only when another thread crashed, since for a
                // main-thread crash the trace above already shows it.
                if (thread.getId() != mainThread.getId()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (StackTraceElement stackTraceElement : mainThread.getStackTrace()) {
                        stringBuilder.append("    at ").append(stackTraceElement.toString()).append("\n");
                    }
                    fileOutputStream.write("Main thread".getBytes("UTF-8"));
                    fileOutputStream.write("\n".getBytes("UTF-8"));
                    fileOutputStream.write(stringBuilder.toString().getBytes("UTF-8"));
                    fileOutputStream.write("\n".getBytes("UTF-8"));
                }

                // The logcat, fd and thread sections are opt-in through the config, while memory
                // info is always written. A failing section throws into the outer catch and ends
                // the dump there.
                if (config.logcatLines > 0) {
                    writeSection(fileOutputStream, "Logcat", SystemInfo.getLogcat(pid, config.logcatLines));
                }
                writeSection(fileOutputStream, "Memory info", SystemInfo.getMemoryInfo(pid));
                if (config.fdEnabled) {
                    writeSection(fileOutputStream, "FD info", SystemInfo.getFdInfo(pid));
                }
                if (config.threadsEnabled) {
                    writeSection(fileOutputStream, "Other threads", SystemInfo.getThreadDump(thread, config.threadCount));
                }

                fileOutputStream.write("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---".getBytes("UTF-8"));
                fileOutputStream.write("\n".getBytes("UTF-8"));

                String finalReport = ActionState.getInstance().buildReport(stacktrace, true);
                fileOutputStream.write(finalReport.getBytes("UTF-8"));
            }
        } catch (Throwable e) {
            DebugLog.logErrorWithThrowable(ActionState.logTag, "java handleException crash when write file", e);
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception ignore) {

            }
        }
        // Called whether or not writing succeeded; success is true only if the stack trace was
        // written.
        ActionState.getInstance().finishCrash(stacktrace, success, true);
    }

    /**
     * Writes a title line, the body and a newline. A null body throws NullPointerException, which,
     * like any write error, propagates to the catch in writeCrashLog.
     */
    private void writeSection(RandomAccessFile file, String section, String report) throws Throwable {
        file.write(section.getBytes("UTF-8"));
        file.write("\n".getBytes("UTF-8"));
        file.write(report.getBytes("UTF-8"));
        file.write("\n".getBytes("UTF-8"));
    }
}
