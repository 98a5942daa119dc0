/*
 * Abstract callback that reports a characteristic operation's start, a byte array on success, or a
 * BleException on failure.
 */
package com.meituan.mobike.ble.callback;

import com.meituan.mobike.ble.exception.BleException;

public abstract class BleCharacteristicCallback extends BaseCallback {
    public abstract void onFailure(BleException exception);

    public abstract void onSuccess(byte[] data);

    public abstract void onStart();
}
