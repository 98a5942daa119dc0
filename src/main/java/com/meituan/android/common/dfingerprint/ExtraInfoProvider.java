/*
 * Declares eight String getters the host implements, one device property each, with the second SIM
 * slot reported separately.
 */
package com.meituan.android.common.dfingerprint;

/**
 * 宿主提供的附加设备信息（安全状态、调试、USB、Wi-Fi 网卡、SIM 卡状态）。
 */
public interface ExtraInfoProvider {
    String getSecureState();

    String getDebuggable();

    String getUsbConfig();

    String getUsbConfigSystem();

    String getUsbState();

    String getWifiInterface();

    String getSimState();

    String getSimStateSlot2();
}
