/*
 * Classifies search text by checking that every character belongs to one class; each method
 * returns false at the first character outside its class.
 */
package com.zallerex.mobikeapp.passport.util;

import android.text.TextUtils;

/**
 * Tells which kind of text the user typed into the country search: Chinese characters, digits or
 * Latin letters. Empty text is none of them.
 */
public final class SearchMatcher {

    private SearchMatcher() {
    }

    public static boolean isChineseText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Each UTF-16 unit is checked alone. A Han character outside the BMP, stored as a
            // surrogate pair, therefore makes the text count as not Chinese, and so does any space
            // or punctuation.
            if (Character.UnicodeScript.of(text.charAt(i)) != Character.UnicodeScript.HAN) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNumericText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Only ASCII digits pass: "12" gives true, while "1 2" or full-width digits give
            // false.
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean isLetterText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII letters pass; accented letters such as 'é' or a space give false.
            if (!(c >= 'a' && c <= 'z') && !(c >= 'A' && c <= 'Z')) {
                return false;
            }
        }
        return true;
    }
}
