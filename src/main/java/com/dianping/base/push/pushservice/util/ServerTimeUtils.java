/*
 * Keeps an estimate of server time by storing a server timestamp together with the boot-relative
 * clock reading taken when it was saved. On read, the timestamp is advanced by the time elapsed
 * since then. All three methods synchronize on the class.
 */
package com.dianping.base.push.pushservice.util;

import android.content.Context;
import android.os.SystemClock;

import com.dianping.base.push.pushservice.MultiProcessPushStore;

public class ServerTimeUtils {
    public synchronized static void saveServerTime(Context context, long serverTimeMillis){
        // A null context or non-positive time clears the stored pair, so later reads fall back to
        // the device clock.
        if(context == null || serverTimeMillis <= 0){
            clearServerTime(context);
            return;
        }
        try {
            MultiProcessPushStore.getInstance(context).putLong("localTimeElapse", SystemClock.elapsedRealtime());
            MultiProcessPushStore.getInstance(context).putLong("serverTimeMillis", serverTimeMillis);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized static long getServerTime(Context context){
        long localTimeElapse = 0;
        try {
            localTimeElapse = MultiProcessPushStore.getInstance(context).getLong("localTimeElapse", 0L);
        }catch (Exception e){
            e.printStackTrace();
        }
        long serverTime = 0;
        try {
            serverTime = MultiProcessPushStore.getInstance(context).getLong("serverTimeMillis", 0L);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Example: a server time of 1,000,000 saved at elapsed 5,000 and read at elapsed 8,000
        // gives 1,003,000. If either stored value is zero, or the boot clock is now below the
        // saved mark as after a reboot, System.currentTimeMillis() is returned instead.
        if(localTimeElapse > 0 && serverTime > 0 && SystemClock.elapsedRealtime() >= localTimeElapse){
            return serverTime + (SystemClock.elapsedRealtime() - localTimeElapse);
        }
        return System.currentTimeMillis();
    }

    public synchronized static void clearServerTime(Context context){
        if(context == null) {
            return;
        }

        try {
            MultiProcessPushStore.getInstance(context).putLong("localTimeElapse", 0L);
            MultiProcessPushStore.getInstance(context).putLong("serverTimeMillis", 0L);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
