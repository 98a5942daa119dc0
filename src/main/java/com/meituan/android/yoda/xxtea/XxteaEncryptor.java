/*
 * encrypt turns both strings into UTF-8 bytes, packs the data into little-endian int words with
 * the byte count appended, and packs the key into four words. It then runs the in-place word
 * cipher over the data words and unpacks every word, the length word included, back to bytes for
 * Base64. Null input gives null and empty data gives an empty string, so the cipher always sees at
 * least two words.
 */
package com.meituan.android.yoda.xxtea;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA (corrected block TEA) over UTF-8 text with a UTF-8 key (its first 16 bytes, zero-padded),
 * the data's length kept in the last word; the result is Base64 without line breaks. The verification
 * pages send their touch tracks and answers in this form.
 */
public final class XxteaEncryptor {

    private static final int DELTA = 0x9E3779B9;

    private XxteaEncryptor() {
    }

    public static String encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        if (bytes.length == 0) {
            return "";
        }
        byte[] keyBytes = new byte[16];
        byte[] given = key.getBytes(StandardCharsets.UTF_8);
        // A 20-byte key keeps only bytes 0 to 15; a 5-byte key fills bytes 0 to 4 and leaves the
        // rest zero.
        System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, 16));
        // Output size follows the word count: 5 data bytes make 2 words plus 1 length word, so 12
        // bytes go into Base64 and come out as 16 characters.
        int[] v = encrypt(toIntArray(bytes, true), toIntArray(keyBytes, false));
        return Base64.encodeToString(toByteArray(v), Base64.NO_WRAP);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        int z = v[n];
        int y;
        int sum = 0;
        // The number of rounds falls as the data grows: 2 words (n = 1) give q = 6 + 26 = 32, and
        // 3 words give q = 6 + 17 = 23.
        int q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            int e = sum >>> 2 & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                // Each word is updated with its already-updated left neighbour z and its
                // not-yet-updated right neighbour y, and z is carried on to the next step.
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            // The loop leaves p equal to n; the last word wraps around to v[0] as its right
            // neighbour, and v[0] has already been updated in this round.
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    /** Little-endian words; with the length, one more word holding the byte count. */
    private static int[] toIntArray(byte[] data, boolean includeLength) {
        // The count rounds up to whole words, e.g. 5 bytes give 2 words, and the missing high
        // bytes stay zero.
        int n = (data.length & 3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) {
            result[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            // Byte i goes into word i/4 at bit 8*(i%4); the 0xff mask stops sign extension from
            // setting higher bits.
            result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data) {
        byte[] result = new byte[data.length << 2];
        for (int i = 0; i < result.length; i++) {
            // This mirrors toIntArray: byte i is taken from bits 8*(i%4) of word i/4, so each word
            // yields four bytes, low byte first.
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
