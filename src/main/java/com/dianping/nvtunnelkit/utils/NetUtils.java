/*
 * Static network and timing helpers. It provides a millisecond reading from the monotonic
 * nanosecond clock, a recursive Fibonacci that PikeBaseClient uses to space alias retries, a
 * host-address formatter for socket addresses, and a packer for the last two dotted parts of an
 * IPv4 string.
 */
package com.dianping.nvtunnelkit.utils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class NetUtils {

    /**
     * Integer division of nanoseconds by one million; System.nanoTime has no fixed origin, so the
     * value is only meaningful as a difference between two readings.
     */
    public static long getNanoTimeMillis(){
        return System.nanoTime() / (1000 * 1000);
    }

    /**
     * 斐波拉契数列
     */
    public static int fibonacci(int no) {
        if (no <= 0) {
            return 0;
        }
        if (no == 1){
            return 1;
        }
        if (no == 2){
            return 1;
        }
        // Zero or negative input gives 0, then the sequence runs 1, 1, 2, 3, 5 and so on;
        // fibonacci(10) is 55.
        return fibonacci(no-1) + fibonacci(no-2);
    }

    public static String toHostAddressString(SocketAddress address) {
        if (address instanceof InetSocketAddress) {
            InetAddress addr = ((InetSocketAddress) address).getAddress();
            // An unresolved InetSocketAddress has no InetAddress, so that case also yields the
            // empty string.
            return  (addr != null) ? addr.getHostAddress() : "";
        }
        return  "";
    }

    public static int ipLowBits(String ip) {
        if (StrUtils.isEmpty(ip)) {
            return 1000;
        }
        try {
            String[] ips = ip.split("\\.");
            if (ips.length == 4) {
                int third = Integer.parseInt(ips[2]);
                int fourth = Integer.parseInt(ips[3]);
                return (third << 8) + fourth;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 1000;
    }
}
