/*
 * Static helpers for the Pike client: a string id sequence, tunnel access, conversion of server
 * addresses with a debug override, null-aware string checks and a millisecond clock read.
 */
package com.dianping.sdk.pike.util;

import android.text.TextUtils;

import com.dianping.nvlbservice.ServerAddress;
import com.dianping.nvtunnelkit.kit.Tunnel;
import com.dianping.nvtunnelkit.utils.NetUtils;
import com.dianping.sdk.pike.PikeSwitch;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class PikeUtils {
    /**
     * Seeded from a random int so the sequence does not start at a fixed value; the atomic counter
     * is shared by all callers.
     */
    private static final AtomicInteger sequence = new AtomicInteger(new Random(System.nanoTime()).nextInt());

    public static String nextIdString() {
        // Masking with 0xfffffff keeps the low 28 bits, so the string is always a non-negative
        // decimal no larger than 268435455, even when the counter is negative or wraps; for
        // example, -1 becomes 268435455.
        return Integer.toString(sequence.getAndIncrement() & 0xfffffff);
    }

    public static Tunnel getTunnel() {
        return PikeSwitch.getTunnel();
    }

    // In debug mode a configured "host:port" server replaces the given list
    public static List<SocketAddress> toSocketAddresses(List<ServerAddress> servers) {
        if (PikeSwitch.isDebug() && !TextUtils.isEmpty(PikeSwitch.getDebugServer())) {
            String srv = PikeSwitch.getDebugServer();
            int index = srv.lastIndexOf(":");
            InetSocketAddress addr = new InetSocketAddress(srv.substring(0, index), Integer.parseInt(srv.substring(index + 1)));
            return Collections.singletonList((SocketAddress) addr);
        }
        List<SocketAddress> addrList = new ArrayList<>();
        // A null list yields an empty, mutable list rather than null.
        if (servers == null) {
            return addrList;
        }
        for (ServerAddress server : servers) {
            addrList.add(server.getSocketAddress());
        }
        return addrList;
    }

    public static boolean isEqual(String str, String str1) {
        // Only the first argument is null-checked: a null str returns false even when str1 is also
        // null.
        return str != null && str.equals(str1);
    }

    public static long currentTimeMillis() {
        return NetUtils.getNanoTimeMillis();
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

}
