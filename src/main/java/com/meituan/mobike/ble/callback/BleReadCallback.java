/*
 * Abstract callback that receives the read bytes on success, or a BleException on failure.
 */
package com.meituan.mobike.ble.callback;

import com.meituan.mobike.ble.exception.BleException;

public abstract class BleReadCallback extends BaseCallback{
    public abstract void onSuccess(byte[] data);

    public abstract void onFailure(BleException exception);
}
