/*
 * Stateless static helpers for building fingerprint fields: stripping "=" and "&", appending a
 * Luhn-style check digit, joining strings with a delimiter, turning booleans and numbers into text
 * with an "unknown" fallback for empty values, and producing lowercase MD5 hex.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import java.security.MessageDigest;
import java.util.Collection;

public class StringUtils {

    /**
     * 移除字段中的等号 与 and符号
     *
     * @param text 原始字符串
     * @return 移除后的字符串
     */
    public static String removeSeparators(String text) {
        // A null text throws NullPointerException; "a=b&c" becomes "abc".
        return text.replace("=", "").replace("&", "");
    }

    /**
     * append check digit at the end of the string
     *
     * @param string input string
     * @return string with check digit
     */
    public static String appendCheckDigit(String string) {
        String result = "";
        // Any length other than 14 returns ""; a non-digit character throws NumberFormatException
        // from parseInt.
        if (string.length() == 14) {
            char[] chars = string.toCharArray();
            int total = 0;
            // Walks the digits in pairs: the even-index digit is added as is, and the odd-index
            // digit is doubled, with 9 subtracted if the result is 10 or more. Because the length
            // is even, the inner i++ always stays in range.
            for (int i = 0; i < chars.length; i++) {
                total = total + Integer.parseInt(String.valueOf(chars[i]));
                i++;
                int m = Integer.parseInt(String.valueOf(chars[i])) * 2;
                if (m >= 10) {
                    m = m - 9;
                }
                total = total + m;
            }
            int n = 0;
            // n brings the total up to a multiple of 10; e.g. "00000000000001" doubles the final 1
            // to 2, so n = 8 and the result is "000000000000018".
            if (total % 10 != 0) {
                n = 10 - total % 10;
            }
            result = string + n;
        }
        return result;
    }

    /**
     * 将字符串集合按照某字符分割拼接
     *
     * @param collection 字符串集合
     * @param delimiter  分隔符
     * @return 拼接后的字符串
     */
    public static String join(Collection<String> collection, char delimiter) {
        StringBuilder repr = new StringBuilder();
        for (String item : collection) {
            repr.append(item);
            repr.append(delimiter);
        }

        // Drops the trailing delimiter, so ["a","b"] becomes "a-b"; an empty collection gives "".
        if (repr.length() > 0) {
            repr.deleteCharAt(repr.length() - 1);
        }
        return repr.toString();
    }

    /**
     * boolean类型转换1/0
     */
    public static String booleanToFlag(Boolean value) {
        // Unboxing a null Boolean throws NullPointerException.
        if (value) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * int转String
     */
    public static String intToString(int value) {
        return valueOrUnknown(Integer.toString(value));
    }

    /**
     * long转String
     */
    public static String longToString(long value) {
        return valueOrUnknown(Long.toString(value));
    }

    /**
     * float转String
     */
    public static String floatToString(float value) {
        return valueOrUnknown(Float.toString(value));
    }

    /**
     * 若字符串为null或长度为0，返回"unknown"，否则返回该字符串
     */
    public static String valueOrUnknown(String value) {
        if (value == null || value.isEmpty()) {
            return "unknown";
        }

        return value;
    }

    /**
     * 字符串md5并转换为十六进制小写字符串
     */
    public static String md5Hex(String str){
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] data = m.digest(str.getBytes("UTF-8"));
            StringBuilder md5StrBuff = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                // toHexString sign-extends negative bytes, e.g. (byte)0xF3 gives "fffffff3", so
                // only the last two characters are kept; one-digit results such as "a" are padded
                // to "0a". The result is always 32 characters long.
                String s = Integer.toHexString(data[i]);
                if (s.length() == 1) {
                    md5StrBuff.append('0').append(s.charAt(s.length() - 1));
                } else {
                    md5StrBuff.append(s.substring(s.length() - 2));
                }
            }
            return md5StrBuff.toString();
        }catch (Throwable e) {
        }
        return "";
    }
}
