/*
 * Forwards each line straight to NetworkLogger.log with its numeric type and no tags.
 */
package com.dianping.networklog;

/**
 * The short name the app logs under: w(text, type) writes a line of the network log.
 */
public class Logan {

    public static void w(String text, int type) {
        NetworkLogger.log(text, type);
    }
}
