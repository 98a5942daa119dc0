// Stand-in for the metrics SDK's looper logging (com.meituan.metrics.looper_logging): lets
// several printers watch a looper's messages (Looper takes one).
package com.meituan.metrics.looper_logging;

import android.os.Looper;
import android.util.Printer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LooperLoggingManager {
    private static final LooperLoggingManager INSTANCE = new LooperLoggingManager();

    private final Map<Looper, List<Printer>> printers = new ConcurrentHashMap<>();

    public static LooperLoggingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Looper looper, Printer printer) {
        List<Printer> list = printers.get(looper);
        if (list == null) {
            final List<Printer> all = new CopyOnWriteArrayList<>();
            list = all;
            printers.put(looper, all);
            looper.setMessageLogging(new Printer() {
                @Override
                public void println(String x) {
                    for (Printer p : all) {
                        p.println(x);
                    }
                }
            });
        }
        list.add(printer);
    }

    public synchronized void unregister(Looper looper, Printer printer) {
        List<Printer> list = printers.get(looper);
        if (list != null) {
            list.remove(printer);
        }
    }
}
