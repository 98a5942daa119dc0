/*
 * Static helpers that turn bytes into numbers and into uppercase hex text, masking each byte with
 * 0xFF so Java's signed bytes read as 0 to 255.
 */
package com.meituan.android.common.locate.util;

/**
 * Reads values out of raw bytes (Bluetooth scan records).
 */
public class ByteParser {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Two bytes, high first, as an unsigned number. */
    public static int bytesToInt(byte high, byte low) {
        // Example: high 0x01 and low 0xFF give 256 | 255 = 511; without the mask, low 0xFF would
        // become -1 and wipe out the high byte.
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static String toHexString(byte[] bytes) {
        // Null gives an empty string; each byte becomes two characters, for example -1 becomes
        // "FF".
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
