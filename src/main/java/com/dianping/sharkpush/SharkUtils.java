/*
 * Shared helpers for the push code: a request id sequence, big-endian conversions between byte
 * arrays and numbers, a 16-bit string hash, and logging and monitoring of command response times.
 */
package com.dianping.sharkpush;

import com.dianping.networklog.NetworkLogger;
import com.dianping.nvnetwork.NetworkGlobal;
import com.dianping.nvnetwork.util.LogUtils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

class SharkUtils {

    private static final AtomicInteger sequence = new AtomicInteger(new Random(System.nanoTime()).nextInt());

    public static int nextRequestId() {
        // Unlike PikeUtils.nextIdString, no mask is applied, so ids can be negative and wrap from
        // Integer.MAX_VALUE to Integer.MIN_VALUE.
        return sequence.getAndIncrement();
    }

    public static long bytesToLong(byte[] data) {
        // Reads the first eight bytes big-endian: {0,0,0,0,0,0,1,2} gives 258. Fewer than eight
        // bytes throws ArrayIndexOutOfBoundsException, and any extra bytes are ignored.
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (data[i] & 0xff);
        }
        return value;
    }

    public static int bytesToInt(byte[] b) {
        // Big-endian over the first four bytes. Each byte is masked with 0xFF so its sign does not
        // spread, so {0,0,0,(byte)0xFF} gives 255 rather than -1.
        return (b[3] & 0xFF) | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
    }

    public static byte[] longToBytes(long value) {
        byte[] bt = new byte[8];
        // Fills the array from the last index backwards, so the most significant byte comes first,
        // mirroring bytesToLong: 258 becomes {0,0,0,0,0,0,1,2}.
        for (int i = 7; i >= 0; i--) {
            bt[i] = (byte) (value & 0xffL);
            value = value >> 8;
        }
        return bt;
    }

    public static char bytesToChar(byte[] bytes) {
        return (char) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }

    public static int hashString(String s) {
        int hashcode = s.hashCode();
        // Folds the 32-bit hashCode into 16 bits by XOR-ing its two halves, so a hash of
        // 0x00010002 gives 1 ^ 2 = 3. The result always lies in 0..65535.
        return (hashcode >>> 16) ^ (hashcode & 0xffff);
    }

    public static void logResponseTime(String cmd, int msgCode, int responseTime) {
        if (NetworkGlobal.getMonitorService() != null) {
            // Monitoring is skipped when no monitor service is set, but the line is still written
            // to NetworkLogger.
            NetworkGlobal.getMonitorService().pv3(0, cmd, 0, 2, msgCode, 0, 0, responseTime, null, 1);
        }
        NetworkLogger.log("SharkPushService-->" + cmd + " code:" + msgCode + " responseTime:" + responseTime, 11);
    }

    public static void logResponseTimeWithExtra(String cmd, int msgCode, String typePro, int responseTime) {
        if (NetworkGlobal.getMonitorService() != null) {
            NetworkGlobal.getMonitorService().pv4(0, cmd, 0, 2, msgCode, 0, 0, responseTime, null, typePro, 1);
        }
        NetworkLogger.log("SharkPushService-->" + cmd + " code:" + msgCode + " extra:" + typePro + " responseTime:" + responseTime, 11);
    }

    public static void log(String tag, String message) {
        // LogUtils gets debug output only when SharkPush.debug is set, while NetworkLogger always
        // gets the line.
        if (SharkPush.debug) {
            LogUtils.debug(tag + ":" + message);
        }
        NetworkLogger.log(tag + ":" + message, 11);
    }
}
