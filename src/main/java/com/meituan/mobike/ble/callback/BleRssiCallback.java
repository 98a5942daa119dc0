/*
 * Abstract callback that receives an RSSI integer on success, or a BleException on failure.
 */
package com.meituan.mobike.ble.callback;

import com.meituan.mobike.ble.exception.BleException;

public abstract class BleRssiCallback extends BaseCallback{
    public abstract void onSuccess(int rssi);

    public abstract void onFailure(BleException exception);
}
