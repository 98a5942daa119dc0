/*
 * Singleton front for the log protocol. init installs a delegate only when logging is enabled and
 * the native protocol reports itself available, and every later call is forwarded to it. Without a
 * delegate, calls do nothing and getLogPath returns "". writeLog also reports each entry to the
 * NvLinkerConfig instance when one exists.
 */
package com.dianping.networklog;

import android.util.Log;

import dianping.com.nvlinker.NvLinkerConfig;

class LoganProtocolDelegate implements CarIndexView {

    private static LoganProtocolDelegate instance;
    private boolean initialized;
    private boolean usingCLogan;
    private CarIndexView delegate;
    private LogCallback callback;

    private LoganProtocolDelegate() {
    }

    public static LoganProtocolDelegate getInstance() {
        if (instance == null) {
            synchronized (LoganProtocolDelegate.class) {
                instance = new LoganProtocolDelegate();
            }
        }
        return instance;
    }

    @Override
    public void setLevel(int level) {
        if (delegate != null) {
            delegate.setLevel(level);
        }
    }

    @Override
    public void writeLog(int level, String tag, long logTime, long threadId, String threadName, long requestTime, boolean cacheData, String tags) {
        if (null != NvLinkerConfig.getInstance()) {
            // A null tags value becomes "", so the split on "&" below yields one empty element
            // instead of throwing.
            if(tags == null){
                tags = "";
            }
            NvLinkerConfig.getInstance().logEvent(tag,cacheData,requestTime,threadName,logTime,threadId,level, tags.split("&"));
        }
        if (delegate != null) {
            delegate.writeLog(level, tag, logTime, threadId, threadName, requestTime, cacheData, tags);
        }
    }

    /**
     * The callback is only stored here and is handed to the delegate during init, so it must be
     * set before init to take effect.
     */
    @Override
    public void setCallback(LogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setUserId(String userId) {
        if (delegate != null) {
            delegate.setUserId(userId);
        }
    }

    @Override
    public void init(String path, String key, int length, String devId, int day) {
        // Only a successful native setup sets initialized. A call that falls to the else branch
        // leaves it false, so a later init can still install the delegate.
        if (initialized) {
            return;
        }
        if (NetworkLogger.enabled && CLoganProtocol.isAvailable()) {
            delegate = CLoganProtocol.getInstance();
            usingCLogan = true;
            Log.d("LoganProtocol", "This is a CLoganProtocol");
            delegate.setCallback(callback);
            delegate.init(path, key, length, devId, day);
            initialized = true;
        } else {
            delegate = null;
            usingCLogan = false;
            Log.d("LoganProtocol", "This is a JLoganProtocol");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.setEnabled(enabled);
        }
    }

    public boolean isCLogan() {
        return usingCLogan;
    }

    @Override
    public String getLogPath() {
        if (delegate != null) {
            return delegate.getLogPath();
        }
        return "";
    }

    @Override
    public void flush() {
        if (delegate != null) {
            delegate.flush();
        }
    }
}
