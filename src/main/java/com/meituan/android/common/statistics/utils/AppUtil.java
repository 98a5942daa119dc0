/*
 * Builds a key from the page's class name and its identity hash in hex, for example
 * com.example.MainActivity@1b6d3586, so two live instances of one class usually get different
 * keys.
 */
package com.meituan.android.common.statistics.utils;

/**
 * Helpers of the statistics SDK for the pages that report to it.
 */
public class AppUtil {

    /**
     * The key that names one page instance (activity or fragment) in the events it writes: its
     * class and identity, the same for the instance's whole life.
     */
    public static String generatePageInfoKey(Object page) {
        if (page == null) {
            return "";
        }
        return page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }
}
