/*
 * Reports whether a string starts with either entry of PREFIXES; null or empty input returns
 * false, and matching is case-sensitive.
 */
package com.zallerex.blescanner.utils;

import android.text.TextUtils;

public class MacPrefixChecker {
    public static final String[]  PREFIXES = {"866","867"};


    public static Boolean hasValidPrefix(String mac){

        if(TextUtils.isEmpty(mac)){
            return false;
        }

        for (String p:
             PREFIXES) {
            if(mac.startsWith(p)){
                return true;
            }
        }

        return false;
    }
}
