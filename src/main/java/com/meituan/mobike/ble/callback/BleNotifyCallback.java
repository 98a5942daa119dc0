/*
 * Abstract callback that receives two status integers and a byte array on success, or a
 * BleException on failure.
 */
package com.meituan.mobike.ble.callback;

import com.meituan.mobike.ble.exception.BleException;

public abstract class BleNotifyCallback extends BaseCallback{
    public abstract void onSuccess(int ok, int characteristicStatus, byte[] data);

    public abstract void onFailure(BleException exception);
}
