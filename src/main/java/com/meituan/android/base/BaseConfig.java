/*
 * Holds mutable static settings shared across the process. Until they are assigned they keep
 * defaults: "0" ids, empty strings, a placeholder device id and a startTime of -1.
 */
package com.meituan.android.base;

public class BaseConfig {

    public static String cityId = "0";
    public static String userId = "0";
    public static String token = "";
    public static String channel = "";
    public static float scale;
    public static String deviceImei = "000000000000000";
    public static String groupTag = "group";
    public static String uuid = "";
    public static String sessionId = "";
    public static long startTime = -1;

    public static boolean enabled = true;

    private static String abi = "arm";

}
