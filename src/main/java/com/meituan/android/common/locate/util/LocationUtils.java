package com.meituan.android.common.locate.util;

import android.location.Location;

/**
 * Settings of the location SDK (the channel of the app, the signed-in user) and tests on
 * locations.
 */
public class LocationUtils {
    public enum CHANNEL { MEITUAN, DIANPING, OTHER }

    private static CHANNEL channel = CHANNEL.OTHER;
    private static String uuid = "";
    private static String userid = "";

    public static void setChannel(CHANNEL c) {
        channel = c;
    }

    public static CHANNEL getChannel() {
        return channel;
    }

    public static void setUuid(String id) {
        uuid = id == null ? "" : id;
    }

    public static String getUuid() {
        return uuid;
    }

    public static void setUserid(String id) {
        userid = id == null ? "" : id;
    }

    public static String getUserid() {
        return userid;
    }

    /**
     * Whether the point lies in mainland China's bounding box (latitude 3.86 to 53.55, longitude
     * 73.66 to 135.05), the area where the GCJ02 coordinates are used.
     */
    public static boolean isInsideChina(Location location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        return lat >= 3.86 && lat <= 53.55 && lng >= 73.66 && lng <= 135.05;
    }
}
