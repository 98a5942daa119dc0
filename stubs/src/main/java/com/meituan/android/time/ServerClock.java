// Stand-in for the group's time SDK (com.meituan.android.time): the server's time, as NetworkClock
// keeps it.
package com.meituan.android.time;

public class ServerClock {

    public static long currentTimeMillis() {
        return NetworkClock.currentTimeMillis();
    }
}
