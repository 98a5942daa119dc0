/*
 * Sorts the current connection into a display label, and gzip-compresses strings.
 * getNetworkTypeCode reads the active network from ConnectivityManager. For mobile data it also
 * reads TelephonyManager's raw radio type. It then passes the result to mapNetworkType, which
 * reduces it to one of these codes: 0 (unknown), -1 (none), -101 (Wi-Fi), 1, 2 or 3 (radio
 * generations). getNetworkType turns each code into "Wi-Fi", "无", "2G", "3G", "4G" or "未知". Any
 * failure along the way becomes code 0, shown as "未知". gzipCompress encodes the input as UTF-8,
 * compresses it in memory, and returns null for empty input or on an IOException.
 */
package com.meituan.crashreporter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * 网络工具
 */
public class NetworkUtils {
    /**
     * TY_NONE and TY_WIFI are negative, while TelephonyManager network-type constants are not.
     * This lets one int carry either a sentinel or a raw radio type. TY_UNKNOWN shares 0 with
     * NETWORK_TYPE_UNKNOWN.
     */
    private static final int TY_UNKNOWN = 0;
    private static final int TY_NONE = -1;
    private static final int TY_WIFI = -101;

    /**
     * 获取使用的网络类型
     *
     * @param context Android上下文
     * @return 网络类型
     */
    public static String getNetworkType(Context context) {
        // Uses the application context for the system-service lookups, whatever kind of Context
        // the caller passed.
        int networkTypeCode = getNetworkTypeCode(context.getApplicationContext());
        String networkType = "未知";
        switch (networkTypeCode) {
            case TY_WIFI:
                networkType = "Wi-Fi";
                break;
            case TY_NONE:
                networkType = "无";
                break;
            default:
                // Handles the generation codes from mapNetworkType, for example NETWORK_TYPE_LTE →
                // 3 → "4G". Code 0 and any unmapped value fall to "未知".
                switch (networkTypeCode) {
                    default:
                        networkType = "未知";
                        break;
                    case 1:
                        networkType = "2G";
                        break;
                    case 2:
                        networkType = "3G";
                        break;
                    case 3:
                        networkType = "4G";
                        break;
                }
                break;
        }

        return networkType;
    }

    /**
     * 独立的方法，全面获取网络类型
     *
     * @param context Android Context
     * @return 网络类型
     */
    @SuppressWarnings("ConstantConditions")
    private static int getNetworkTypeCode(Context context) {
        // Stays 0 if anything below throws, so a failed lookup reports "未知" rather than "无".
        int nac = TY_UNKNOWN;

        try {
            ConnectivityManager connMng = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            // 获取网络是否可用
            NetworkInfo activeNetworkInfo = (connMng != null) ? connMng.getActiveNetworkInfo() : null;

            // An active network that is unavailable or not connected counts as no network, the
            // same as having no active network.
            if ((activeNetworkInfo == null) || !activeNetworkInfo.isAvailable()
                    || !activeNetworkInfo.isConnected()) {
                nac = TY_NONE;
            } else {
                switch (activeNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        nac = TY_WIFI;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        TelephonyManager telephoneMng = (TelephonyManager) context.getSystemService(
                                Context.TELEPHONY_SERVICE);
                        // The raw telephony type, such as NETWORK_TYPE_HSPA, is stored and
                        // classified later in mapNetworkType. Without a TelephonyManager the
                        // result is "none".
                        nac = (telephoneMng != null) ? telephoneMng.getNetworkType() : TY_NONE;
                        break;
                    default:
                        nac = TY_UNKNOWN;
                        break;
                }
            }
        } catch (Throwable ignore) {
        }

        // Runs even after an exception, turning the leftover 0 into the unknown code.
        return mapNetworkType(nac);
    }

    /**
     * 网络类型转换
     *
     * @param nac 当前的网络类型
     * @return 转换成网络大类型
     */
    private static int mapNetworkType(int nac) {
        int fixedNac = 0;

        // The three sentinels pass through unchanged. Only raw telephony types reach the inner
        // switch.
        switch (nac) {
            case TY_UNKNOWN:
                fixedNac = 0;
                break;
            case TY_NONE:
                fixedNac = -1;
                break;
            case TY_WIFI:
                fixedNac = -101;
                break;
            default:
                // For example EDGE → 1 (2G), HSPA → 2 (3G), LTE → 3 (4G). Any type not listed,
                // including newer radio types, leaves fixedNac at 0.
                switch (nac) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        fixedNac = 1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        fixedNac = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        fixedNac = 3;
                        break;
                    default:
                        break;
                }
                break;
        }

        return fixedNac;
    }

    /**
     * 对字符串进行gzip压缩
     *
     * @param input 输入内容
     * @return 输出内容
     */
    public static byte[] gzipCompress(String input) {
        // Returns null, not an empty array, for null or "" input.
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        GZIPOutputStream gzipOut = null;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {
            gzipOut = new GZIPOutputStream(byteOut);
            gzipOut.write(input.getBytes("UTF-8"));
            gzipOut.flush();

            // 释放资源
            byteOut.close();
            // Closing the GZIP stream finishes deflating and writes the trailer into byteOut.
            // byteOut was closed just above, but closing a ByteArrayOutputStream has no effect, so
            // the trailer still arrives and toByteArray returns the whole stream.
            gzipOut.close();

            return byteOut.toByteArray();
        } catch (IOException ignore) {
        } finally {
            // Closes again after the success path as well. Closing these streams a second time
            // does nothing.
            try {
                if (byteOut != null) {
                    byteOut.close();
                }
                if (gzipOut != null) {
                    gzipOut.close();
                }
            } catch (IOException ignore) {
            }
        }

        // Reached only after an IOException, so a failed compression gives null.
        return null;
    }

}
