/*
 * Base scan listener, told whether the scan started and told of each device found.
 */
package com.meituan.mobike.ble.callback;

import com.meituan.mobike.ble.data.BleDevice;

public interface BleScanListener {

    void onScanStart(boolean scanning);

    void onDeviceFound(BleDevice bleDevice);
}
