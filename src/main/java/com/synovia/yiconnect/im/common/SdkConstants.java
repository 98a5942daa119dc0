/*
 * Mutable static fields shared across the SDK without locking. Only tokenAuthenticated is
 * volatile, so only its writes are guaranteed to be visible to other threads without further
 * synchronization.
 */
package com.synovia.yiconnect.im.common;

/**
 * Settings and preference keys of the IM SDK. The server and socket addresses are set with
 * YIConfig.setCustomizeOptions.
 */
public class SdkConstants {
    public static final String sdkVersion = "1.1";

    /**
     * While this stays empty, buildUrl produces a URL that begins with the query itself.
     */
    public static String serverUrl = "";
    public static String socketUrl = "";
    public static String clientKey = "";

    public static long timeoutMillis = 10000;

    public static boolean debugEnabled = false;
    public static boolean logEnabled = false;
    public static boolean isCacheEnabled = true;
    public static boolean isInitialized = false;
    public static boolean isReconnecting = false;
    public static volatile boolean tokenAuthenticated = false;

    public static final String deviceTokenKey = "deviceToken";
    public static final String labelsKey = "labels";
    public static final String serviceStateKey = "serviceState";
    /**
     * An alias of serviceStateKey, so both names read and write the same preference entry.
     */
    public static final String SERVICE_SIGN_UP_STATUS_KEY = serviceStateKey;
}
