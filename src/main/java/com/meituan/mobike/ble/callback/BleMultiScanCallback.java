/*
 * Scan listener that receives the whole result list when scanning finishes; onLeScan is an empty
 * per-device hook that subclasses may override.
 */
package com.meituan.mobike.ble.callback;

import com.meituan.mobike.ble.data.BleDevice;

import java.util.List;

public abstract class BleMultiScanCallback implements BleScanListener{
    public abstract void onScanFinished(List<BleDevice> scanResultList);

    public void onLeScan(BleDevice bleDevice) {

    }
}
