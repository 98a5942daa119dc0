/*
 * Extends the platform BluetoothGattCallback with abstract hooks for four events: connect start,
 * connect success with the BluetoothGatt and a status, connect failure with a BleException, and
 * connection state changes with a connected flag. Its TargetApi annotation marks it for
 * JELLY_BEAN_MR2 and later.
 */
package com.meituan.mobike.ble.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Build;

import com.meituan.mobike.ble.data.BleDevice;
import com.meituan.mobike.ble.exception.BleException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class GattCallback extends BluetoothGattCallback {
    public abstract void onStart();

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onConnectFailure(BleDevice bleDevice, BleException exception);

    public abstract void onGattStateChange(boolean connected, BleDevice bleDevice, BluetoothGatt gatt, int status);
}
