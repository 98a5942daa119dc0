/*
 * Static fan-out of log messages: notify writes each message to MegrezLog, then hands it to every
 * registered Listener in registration order.
 */
package com.meituan.android.common.locate.megrez.library;

import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

import java.util.ArrayList;

public class LogInfoProvider {

    private static final String TAG = "LogInfoProvider ";

    private static ArrayList<Listener> listeners = new ArrayList<>();

    public static void addListener(Listener listener) {
        LogInfoProvider.listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        LogInfoProvider.listeners.remove(listener);
    }

    public static void notify(String msg) {
        MegrezLog.log(TAG + "native notify log from native:" + msg);
        // A listener added twice is called twice; onLog must not add or remove listeners, or this
        // for-each loop throws ConcurrentModificationException.
        for (Listener listener : LogInfoProvider.listeners) {
            listener.onLog(msg);
        }
    }

    public interface Listener {
        void onLog(String log);
    }
}
