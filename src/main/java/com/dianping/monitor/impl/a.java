/*
 * Subclasses supply only getUnionid. Every pv and pv3 overload fills in the missing ip, extend and
 * mode as null, null and 0, then calls the eleven-argument pv4. That pv4 builds one tab-separated
 * record and writes it at debug level under the tag monitor. getUnionid is called for each record,
 * so its value can differ between records.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.util.Log;

import com.dianping.monitor.Monitor;


/**
 * The base of an app's monitor service: it writes each page view and command reported to it to the
 * log, filed under the app id and the union id the subclass supplies.
 */
public abstract class a implements Monitor {
    protected final Context context;
    protected final int appId;
    protected final String appKey;

    public a(Context context, int appId) {
        this(context, appId, null);
    }

    public a(Context context, int appId, String appKey) {
        // Keeps the application context so the monitor does not hold an activity; a null context
        // stays null.
        this.context = context == null ? null : context.getApplicationContext();
        this.appId = appId;
        // Kept for subclasses; the record does not include it.
        this.appKey = appKey;
    }

    /** The device's union id the records are filed under. */
    protected abstract String getUnionid();

    @Override
    public void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, null, null, 0);
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, null, 0);
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, int mode) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, null, mode);
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend, 0);
    }

    /** Writes one record, a tab-separated line, to the log. */
    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend, int mode) {
        // A time of 0 means now and is replaced by the current millisecond clock. A null ip or
        // extend prints as an empty field, so every record has thirteen columns, from time to
        // mode.
        String record = (time == 0 ? System.currentTimeMillis() : time) + "\t" + appId + "\t" + getUnionid()
                + "\t" + command + "\t" + network + "\t" + tunnel + "\t" + code + "\t" + requestBytes
                + "\t" + responseBytes + "\t" + responseTime + "\t" + (ip == null ? "" : ip)
                + "\t" + (extend == null ? "" : extend) + "\t" + mode;
        Log.d("monitor", record);
    }

    /** A command's name as reported: the type itself, or "" for none. */
    @Override
    public String getCommand(String commandType) {
        // Null becomes the empty string, so callers can concatenate the result without a null
        // check.
        return commandType == null ? "" : commandType;
    }
}
