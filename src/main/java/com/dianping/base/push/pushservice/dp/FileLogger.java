/*
 * Appends timestamped lines to a new log file that each instance creates in a package-specific
 * storage directory. The constructor resolves and creates the directory, then open names a file
 * after the current time and writes "Opened log.". Each write adds a time-of-day prefix and
 * flushes, and close ends the writer, after which writes fail.
 */
package com.dianping.base.push.pushservice.dp;

import android.content.Context;

import com.meituan.android.cipstorage.CipStorageDirs;
import com.meituan.android.cipstorage.CipStorageType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {
    /**
     * Shared by all instances; it gives each line a prefix such as "[14:05:09] ".
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("[HH:mm:ss] ", Locale.getDefault());

    private BufferedWriter writer;
    private String logPath;

    private static String newLogFileName() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date())
                + ".log";
    }

    public FileLogger(Context ctx) throws IOException {
        File logdir = CipStorageDirs.getStorageDir(ctx,
                ctx.getPackageName() + "_dppushfilechannel",
                "dppushlog",
                CipStorageType.USER_DATA);
        if (!logdir.exists()) {
            logdir.mkdirs();
        }
        open(logdir);
    }

    protected void open(File logdir) throws IOException {
        File newLog = new File(logdir, newLogFileName());
        logPath = newLog.getAbsolutePath();
        writer = new BufferedWriter(new FileWriter(newLog));
        write("Opened log.");
    }

    public String getLogPath() {
        return logPath;
    }

    public void write(String msg) throws IOException {
        writer.write(timeFormat.format(new Date()));
        writer.write(msg);
        writer.write('\n');
        // Flushing after each line keeps the file current even if close is never called.
        writer.flush();
    }

    public void close() throws IOException {
        writer.close();
    }

}
