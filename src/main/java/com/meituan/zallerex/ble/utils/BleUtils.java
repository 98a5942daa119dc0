/*
 * Static helpers that check MAC address text, join sorted packets after dropping each packet's
 * two-character prefix, and cut a string into prefixed 18-character chunks returned as bytes.
 */
package com.meituan.zallerex.ble.utils;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BleUtils {

    public static boolean isMacAddress(String mac) {
        if (mac == null) {
            return false;
        }
        // The pattern is compiled again on each call. The ^ and $ anchors make find() require the
        // whole string to match, so "aa:BB:01:23:45:6F" passes and any extra character fails.
        Pattern p = Pattern.compile("^[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}$");
        Matcher m = p.matcher(mac);
        return m.find();
    }

    /**
     * Sorts the caller's own list in place, so its string order, led by each packet's first two
     * characters, sets the merge order. Strings shorter than two characters add nothing.
     */
    public static String mergeSortedPackets(List<String> packets) {
        Collections.sort(packets);

        StringBuilder sb = new StringBuilder();
        for (String s : packets) {
            if (s.length() >= 2) {
                sb.append(s.substring(2));
            }
        }
        // The caller's list is left empty after the merge.
        packets.clear();
        return sb.toString();
    }

    public static byte[] encodeChunks(String value) {
        int chunkSize = 18;
        float size = value.length() / (float) chunkSize;
        // For example, a 40-character value gives 40 / 18 = 2.22, which rounds up to 3 chunks. An
        // empty value gives 0, and the loop adds nothing.
        int total = (int) Math.ceil(size);

        StringBuilder sb = new StringBuilder();
        // A 26-character value gives total 2: "20" followed by the first 18 characters, then "21"
        // followed by the last 8.
        for (int i = 0; i < value.length(); i += chunkSize) {
            // each chunk is prefixed with the chunk count and its index
            sb.append(String.valueOf(total) + i / chunkSize + value.substring(i, Math.min(i + chunkSize, value.length())));
        }
        // getBytes() uses the platform default charset.
        return sb.toString().getBytes();
    }

}
