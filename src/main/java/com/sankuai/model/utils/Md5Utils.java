/*
 * Turns a string's UTF-8 bytes into their MD5 digest as 32 lowercase hex characters, wrapping any
 * failure in RuntimeException.
 */
package com.sankuai.model.utils;

import java.security.MessageDigest;

public class Md5Utils {
    public static String md5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string
                    .getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte aHash : hash) {
                // toHexString sign-extends negative bytes, so -1 gives ffffffff and only its last
                // two digits are kept, while a single digit such as 5 gets a leading 0.
                String element = Integer.toHexString(aHash);
                if (element.length() == 1) {
                    hex.append('0').append(element.charAt(element.length() - 1));
                } else {
                    hex.append(element.substring(element.length() - 2));
                }
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
