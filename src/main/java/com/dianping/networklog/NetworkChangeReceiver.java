/*
 * Listens for connectivity broadcasts. When the active network is connected, it resends every
 * upload held by PendingUploadManager and then logs a "networkstatus" entry describing the
 * connection: IP and operator for mobile, and MAC, SSID and IP for Wi-Fi. The telephony manager is
 * fetched lazily on the first broadcast and reused by the operator and network-type helpers.
 */
package com.dianping.networklog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接收网络状态变化，上报网络状态
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Set by ensureTelephonyManager at the start of onReceive; getOperatorName and
     * getNetworkTypeName read only this field.
     */
    private TelephonyManager telephonyManager;
    
    /**
     * 根据int型的ip地址来得到点分的ip地址
     *
     * @param i int型的ip地址
     * @return 点分的ip地址
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }
    
    private void reportNetworkStatus(int networkType, Context context) {
        if (networkType == ConnectivityManager.TYPE_MOBILE) {
            try {
                // Each non-loopback IPv4 address on any interface produces its own log entry, so a
                // device with two such addresses logs twice per broadcast.
                for (Enumeration<NetworkInterface> enNetworkInterfaceList = NetworkInterface.getNetworkInterfaces(); enNetworkInterfaceList.hasMoreElements(); ) {
                    NetworkInterface networkInterface = enNetworkInterfaceList.nextElement();
                    for (Enumeration<InetAddress> enIpAddress = networkInterface.getInetAddresses(); enIpAddress.hasMoreElements(); ) {
                        InetAddress inetAddress = enIpAddress.nextElement();
                        // Loopback and IPv6 addresses are skipped, so a mobile connection with no
                        // IPv4 address logs nothing.
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            String ip = inetAddress.getHostAddress();
                            String mNO = getOperatorName(context);
                            Log.d("Logan network status", "mobile info : " + ip);
                            Log.d("Logan network status", "mobile info : " + mNO);
                            Log.d("Logan network status", "mobile info : " + getNetworkTypeName(context));
                            StringBuilder sb = new StringBuilder();
                            String networkTypeName = getNetworkTypeName(context);
                            sb.append("启动网络监控 , 当前网络 ： ").append(networkTypeName);
                            Map<String, String> tags = new HashMap<String, String>();
                            tags.put("ip", ip);
                            tags.put("mno", mNO);
                            NetworkLogger.log("networkstatus", sb.toString(), tags);
                        }
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
        } else if (networkType == ConnectivityManager.TYPE_WIFI) {
            // The Wi-Fi branch logs only when connection info is present; the "bssid" tag holds
            // the value from getMacAddress.
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String bssid = wifiInfo.getMacAddress();
                String ip = intToIp(wifiInfo.getIpAddress());
                String ssid = wifiInfo.getSSID();
                Log.d("Logan network status", "wifi mac : " + bssid);
                Log.d("Logan network status", "wifi ip : " + ip);
                Log.d("Logan network status", "wifi name : " + ssid);
                StringBuilder sb = new StringBuilder();
                sb.append("启动网络监控 , 当前网络 ： ").append("WIFI");
                Map<String, String> tags = new HashMap<String, String>();
                tags.put("bssid", bssid);
                tags.put("wifi", ssid);
                tags.put("ip", ip);
                NetworkLogger.log("networkstatus", sb.toString(), tags);
            }
        }
    }

    private void ensureTelephonyManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    /**
     * The context argument is not used; the name comes from the cached telephony manager.
     */
    private String getOperatorName(Context context) {
        return telephonyManager.getNetworkOperatorName();
    }


    private String getNetworkTypeName(Context context) {
        int type = telephonyManager.getNetworkType();
        String name = "UNKNOWN";
        // Maps radio types to generation labels; NETWORK_TYPE_UNKNOWN and any type not listed keep
        // "UNKNOWN", while NETWORK_TYPE_LTE gives "4G".
        switch (type) {
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                break;
            // 2G
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                name = "2G";
                break;
            // 3G
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                name = "3G";
                break;
            // 4G
            case TelephonyManager.NETWORK_TYPE_LTE:
                name = "4G";
                break;
        }
        return name;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the action check, so the cached manager exists before any helper reads it.
        ensureTelephonyManager(context);
        String action = intent.getAction();
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // A broadcast for a lost or still-connecting network does neither the resend nor the
            // status report.
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                List<PendingUpload> pendingTasks = PendingUploadManager.getInstance().getPendingList();
                for (PendingUpload pendingTask : pendingTasks) {
                    // Passes true as the sixth argument for each resend, the same value
                    // NetworkLogManager uses when flushing pending uploads during initialize.
                    NetworkLogger.sendPending(pendingTask.files, pendingTask.date, pendingTask.upload, pendingTask.type, pendingTask.level, true, pendingTask.flag, pendingTask.tag);
                }
                reportNetworkStatus(activeNetInfo.getType(), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
