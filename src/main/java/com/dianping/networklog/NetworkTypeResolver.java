/*
 * Classifies the active network into a level (0 for none or unknown, 1 for Wi-Fi, 2 to 4 for 2G to
 * 4G), and getNetworkTypeName turns that level into a lowercase label. The connectivity and
 * telephony managers are looked up lazily from the stored context and kept in fields after the
 * first successful lookup.
 */
package com.dianping.networklog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkTypeResolver {
    
    private Context context;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;
    
    public NetworkTypeResolver(Context context) {
        this.context = context;
    }
    
    /**
     * No active network, or a type other than mobile or Wi-Fi, yields 0. Any exception in the try,
     * for example from a null telephony manager, is printed and also yields 0, because level is
     * still 0 when the switch is reached.
     */
    private int getNetworkTypeLevel() {
        ConnectivityManager mgr = getConnectivityManager();
        if (mgr == null) {
            return 0;
        }
        
        int level = 0;
        try {
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info == null) {
                level = 0;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = this.getTelephonyManager();
                int networkType = telephonyManager.getNetworkType();
                // Mobile radio types that are not listed, including NETWORK_TYPE_UNKNOWN, leave
                // level at 0. For example, NETWORK_TYPE_HSPA gives 3, which getNetworkTypeName
                // turns into "3g".
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        level = 0;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        level = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        level = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        level = 4;
                        break;
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                level = 1;
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }
    
    /**
     * Returns null when getSystemService throws; the field stays null, so the next call tries the
     * lookup again.
     */
    protected ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            try {
                connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                //DO NOTHING
            }
        }
        return connectivityManager;
    }

    /**
     * Same lazy pattern as getConnectivityManager; a null result here makes getNetworkTypeLevel
     * fall to 0 for mobile networks.
     */
    protected TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            try {
                telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                //DO NOTHING
            }
        }
        return telephonyManager;
    }

    public String getNetworkTypeName() {
        String name = "";
        // Levels 0 to 4 cover every value getNetworkTypeLevel returns, so the result is always one
        // of the five labels.
        switch (getNetworkTypeLevel()) {
            case 0:
                name = "unknown";
                break;
            case 1:
                name = "wifi";
                break;
            case 2:
                name = "2g";
                break;
            case 3:
                name = "3g";
                break;
            case 4:
                name = "4g";
                break;
        }
        return name;
    }
}
