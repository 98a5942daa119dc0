/*
 * Wraps android.util.Log under a fixed default tag, with most methods silenced unless the static
 * LOGGABLE flag is set. The two-argument e and the file writer f skip that flag. Both prefix the
 * message with the calling file's name and line, taken from a stack trace. f also appends a
 * timestamped line to a text file on external storage.
 */
package com.baidu.middleware.core.util;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WLog {

    /**
     * This is a mutable global that defaults to false, so every gated method prints nothing until
     * it is set.
     */
    public static boolean LOGGABLE;

    private final static String DEFAULT_TAG = "BMiddleware";

    public static void e(String subTag, String msg) {
        // Frame [0] is this method itself, so [1] is the caller whose file and line go into the
        // message. This overload logs whether or not LOGGABLE is set.
        String logMessage = makeLogDetailInfoString(subTag, msg, new Throwable().getStackTrace()[1]);
        Log.e(DEFAULT_TAG, logMessage);
    }

    /**
     * ******************************** 调试输出封装(Start)
     **************************************************/

    public static void v(String msg) {
        if (LOGGABLE) {
            Log.v(DEFAULT_TAG, msg);
        }
    }

    /**
     * In the two-argument gated variants, subTag becomes the Log tag itself. In e(subTag, msg) and
     * f, it is only embedded in the message text.
     */
    public static void v(String subTag, String msg) {
        if (LOGGABLE) {
            Log.v(subTag, msg);
        }
    }

    public static void i(String msg) {
        if (LOGGABLE) {
            Log.i(DEFAULT_TAG, msg);
        }
    }

    public static void i(String subTag, String msg) {
        if (LOGGABLE) {
            Log.i(subTag, msg);
        }
    }

    public static void d(String msg) {
        if (LOGGABLE) {
            Log.d(DEFAULT_TAG, msg);
        }
    }

    public static void d(String subTag, String msg) {
        if (LOGGABLE) {
            Log.d(subTag, msg);
        }
    }

    public static void w(String msg) {
        if (LOGGABLE) {
            Log.w(DEFAULT_TAG, msg);
        }
    }

    public static void w(String subTag, String msg) {
        if (LOGGABLE) {
            Log.w(subTag, msg);
        }
    }

    public static void e(String msg) {
        if (LOGGABLE) {
            Log.e(DEFAULT_TAG, msg);
        }
    }

    public static void bugTrackLog(String tag, String msg) {
        if (LOGGABLE) {
            Log.e(tag, msg);
        }
    }

    public static void printException(String msg, String exceptionNmae, Throwable t) {
        if (LOGGABLE) {
            // msg is passed as the Log tag and exceptionNmae as the message, with t's stack trace
            // appended by Log.
            Log.e(msg, exceptionNmae, t);
        }
    }

    public static void f(String subTag, String msg) {
        // The file sits at the root of external storage and is written whether or not LOGGABLE is
        // set.
        String sdcardpath = Environment.getExternalStorageDirectory().toString()+ "/BaiduWNaviLog.txt";
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            String timeString = sDateFormat.format(new Date());
            String logString = makeLogDetailInfoString(subTag, msg, new Throwable().getStackTrace()[1]);
            logString = timeString + ' ' + logString + "\r\n";
            // The writer opens in append mode, so each call adds one CRLF-terminated line. The
            // file is opened and closed on every call.
            FileWriter fw = new FileWriter(sdcardpath, true);
            fw.write(logString);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            // The I/O failure is reported through the ungated e overload with an empty subTag, so
            // it always reaches logcat.
            WLog.e("", e.toString());
        }
    }

    /**
     * 构造输出log日志的详细内容，包括调用代码所在文件名及行号
     *
     * @return 详细日志
     */
    private static String makeLogDetailInfoString(String subTag, String msg, StackTraceElement ste) {
        String className = ste.getFileName();
        int lineNumber = ste.getLineNumber();

        return "[" + subTag + "]-" + className + "(" + lineNumber + "): " + msg;
    }
}
