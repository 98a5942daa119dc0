/*
 * Reads the active network for display and for reporting. It takes a type name from
 * ConnectivityManager and a numeric code from the common utilities' NetworkUtils, which is fully
 * qualified because it shares this class's name.
 */
package com.zallerex.mobikeapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * The type name of the active network (e.g. "WIFI" or "MOBILE"), empty without one.
     */
    public static String getNetworkName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service and no active network both give the empty string, never null.
        return info == null ? "" : info.getTypeName();
    }

    /**
     * The network state as the group's network utils code it: none, Wi-Fi or the mobile
     * generation.
     */
    public static int getNetworkCode(Context context) {
        return com.sankuai.common.utils.NetworkUtils.getNetworkType(context);
    }
}
