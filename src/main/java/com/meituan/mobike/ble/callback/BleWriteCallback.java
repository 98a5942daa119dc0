/*
 * Abstract callback that reports a write's start, a byte array on success, or a BleException on
 * failure.
 */
package com.meituan.mobike.ble.callback;

import com.meituan.mobike.ble.exception.BleException;

public abstract class BleWriteCallback extends BaseCallback{
    public abstract void onSuccess(byte[] data);

    public abstract void onFailure(BleException exception);
    public abstract void onStart();
}
