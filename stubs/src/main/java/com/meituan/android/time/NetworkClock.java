// Stand-in for the group's time SDK (com.meituan.android.time): the device clock corrected by the
// offset to the server's time, once a server time has been set.
package com.meituan.android.time;

public class NetworkClock {

    private static volatile long offset;

    public static void setServerTime(long serverMillis) {
        offset = serverMillis - System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }
}
