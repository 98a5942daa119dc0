/*
 * Declares only the calls; which thread they run on, when results fill in, and whether the maps
 * may be null are all left to the implementing SDK.
 */
package com.meituan.zallerex.inter.scannear;

import com.meituan.zallerex.inter.data.BleDeviceData;

import java.util.Map;

/**
 * The scanner side of a Bluetooth SDK: what it found near the phone, keyed by device address,
 * extra facts about the last scan, and releasing what the scan holds.
 */
public interface ScanNearApi {

    Map<String, BleDeviceData> getScanResults();

    Map<String, String> getExtraInfo();

    void release();
}
