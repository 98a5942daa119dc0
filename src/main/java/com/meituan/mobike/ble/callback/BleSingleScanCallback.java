/*
 * Scan listener that is also a GattCallback, so it can serve when its one found device is
 * connected; onLeScan is an empty hook.
 */
package com.meituan.mobike.ble.callback;

import com.meituan.mobike.ble.data.BleDevice;

public abstract class BleSingleScanCallback extends GattCallback implements BleScanListener{
    public abstract void onSingleDeviceFound(BleDevice device);

    public void onLeScan(BleDevice device) {

    }
}
