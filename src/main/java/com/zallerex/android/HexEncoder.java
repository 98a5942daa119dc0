/*
 * Turns a byte array into a hex string of two characters per byte, in upper or lower case.
 */
package com.zallerex.android;

/**
 * Hex编码
 */
public class HexEncoder {
    private static final char[] HEX_UPPER_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final char[] HEX_LOWER_DIGITS = "0123456789abcdef".toCharArray();

    public static String encodeHex(byte[] data, boolean toLowerCase) {
        final char[] digits = toLowerCase ? HEX_LOWER_DIGITS : HEX_UPPER_DIGITS;

        final char[] out = new char[data.length * 2];

        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF maps negative bytes to 0–255, so (byte)-1 becomes FF; the high
            // nibble is written first.
            final int toDigit = data[i] & 0xFF;
            final int index = i * 2;
            out[index] = digits[toDigit >>> 4];
            out[index + 1] = digits[toDigit & 0x0F];
        }

        return new String(out);
    }
}
