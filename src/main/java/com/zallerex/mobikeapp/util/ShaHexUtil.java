/*
 * Hashes a string with SHA and returns the digest as uppercase hex, or an empty string if the
 * platform lacks the algorithm.
 */
package com.zallerex.mobikeapp.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaHexUtil {
    public static String sha1Hex(String input) {
        String sha1Hex;
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA");
            // The platform default charset encodes the input, so non-ASCII text can hash
            // differently across devices.
            mDigest.update(input.getBytes());
            byte[] md = mDigest.digest();
            int j = md.length;
            char[] buffer = new char[(j * 2)];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                int l = k + 1;
                // Each byte becomes two characters, high nibble first; for example, 0x3F gives "3"
                // then "F". The mask keeps negative bytes within 0 to 15.
                buffer[k] = hexDigits[(byte0 >>> 4) & 15];
                k = l + 1;
                buffer[l] = hexDigits[byte0 & 15];
            }
            sha1Hex = new String(buffer);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            sha1Hex = "";
        }
        return sha1Hex;
    }
}
