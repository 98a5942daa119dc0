/*
 * Two separate lookups, one through WifiManager and one through the interface list, each giving
 * dotted IPv4 text or an empty string instead of null.
 */
package com.zallerex.common

import android.content.Context
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The device's IPv4 address on the network it uses; "" when it has none.
 */
object NetworkUtils {

    /** The address that Wi-Fi gave the device. */
    fun getWifiIp(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ip = wifi?.connectionInfo?.ipAddress ?: 0
        if (ip == 0) {
            return ""
        }
        // WifiManager gives the address with its first byte lowest.
        return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
    }

    /** The first IPv4 address of an interface other than loopback: the cellular one when it is the only link. */
    fun getMobileIp(): String {
        // getNetworkInterfaces gives null when the device has no interfaces.
        val interfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
        for (networkInterface in interfaces) {
            for (address in networkInterface.inetAddresses) {
                // IPv6 addresses are passed over, and the first match in the system's interface
                // order wins.
                if (!address.isLoopbackAddress && address is Inet4Address) {
                    return address.hostAddress ?: ""
                }
            }
        }
        return ""
    }
}
