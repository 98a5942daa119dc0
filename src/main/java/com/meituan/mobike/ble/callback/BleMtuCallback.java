/*
 * Abstract callback that receives the MTU value on success, or a BleException on failure.
 */
package com.meituan.mobike.ble.callback;

import com.meituan.mobike.ble.exception.BleException;

public abstract class BleMtuCallback extends BaseCallback{
    public abstract void onSuccess(int mtu);

    public abstract void onFailure(BleException exception);
}
