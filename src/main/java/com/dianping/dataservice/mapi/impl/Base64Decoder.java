/*
 * Decodes Base64 text into bytes. A 128-entry lookup table is filled once from the alphabet, and
 * the output is sized from the input length minus any trailing '=' padding.
 */
package com.dianping.dataservice.mapi.impl;

class Base64Decoder {

    private static final char[] ALPHABET;
    private static int[] DECODE_TABLE;

    static {
        ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
        DECODE_TABLE = new int[128];
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }
    }

    public static byte[] decode(String data) {
        byte[] bytes;
        int i = 0;
        int j = 0;
        int n;

        if (data.endsWith("==")) {
            n = 2;
        } else if (data.endsWith("=")) {
            n = 1;
        } else {
            n = 0;
        }

        // For example, 8 characters ending in "==" give 8*3/4-2 = 4 bytes. The break checks below
        // stop the loop once this many bytes are written.
        bytes = new byte[data.length() * 3 / 4 - n];

        while (i < data.length()) {
            // Characters that are not in the alphabet, including '=', read as 0. A character code
            // of 128 or above throws ArrayIndexOutOfBoundsException.
            int p = DECODE_TABLE[data.charAt(i)];
            int q = DECODE_TABLE[data.charAt(i + 1)];
            bytes[j++] = (byte) (p << 2 | q >> 4 & 0xff);
            if (j >= bytes.length)
                break;

            int r = DECODE_TABLE[data.charAt(i + 2)];
            bytes[j++] = (byte) (q << 4 | r >> 2 & 0xff);
            if (j >= bytes.length)
                break;

            int s = DECODE_TABLE[data.charAt(i + 3)];
            bytes[j++] = (byte) (r << 6 | s & 0xff);

            i += 4;
        }

        return bytes;
    }

}
