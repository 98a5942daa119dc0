// Stand-in for the metrics SDK's util (com.meituan.metrics.util): adds up the bytes given to it
// and hands the total to its callback on each flush, then starts again.
package com.meituan.metrics.util;

public class ByteCounter {
    public interface Callback {
        void onFlush(int bytes);
    }

    private final Callback callback;
    private int count;

    public ByteCounter(Callback callback) {
        this.callback = callback;
    }

    public synchronized void add(int bytes) {
        if (bytes > 0) {
            count += bytes;
        }
    }

    public synchronized int getCount() {
        return count;
    }

    public void flush() {
        int bytes;
        synchronized (this) {
            bytes = count;
            count = 0;
        }
        if (callback != null) {
            callback.onFlush(bytes);
        }
    }
}
