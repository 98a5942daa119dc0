/*
 * All three checks run the same test, an active network that reports connected, so they do not
 * tell channels apart.
 */
package com.sankuai.android.share.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether a share channel can reach its service: each needs a connected network.
 */
public class ShareNetworkUtil {

    public static boolean isAvailableFor1(Context context) {
        return isConnected(context);
    }

    public static boolean isAvailableFor128(Context context) {
        return isConnected(context);
    }

    public static boolean isAvailableFor512(Context context) {
        return isConnected(context);
    }

    private static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
