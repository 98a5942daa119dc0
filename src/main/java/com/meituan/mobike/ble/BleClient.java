package com.meituan.mobike.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.meituan.mobike.ble.callback.GattCallback;
import com.meituan.mobike.ble.data.BleDevice;

/**
 * Entry to the phone's Bluetooth: the adapter that scans run on, and GATT connections to the
 * devices they find. init must be given a context before the first connect.
 */
public class BleClient {

    private static class SingletonHolder {
        private static final BleClient INSTANCE = new BleClient();
    }

    public static BleClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Context context;
    private BluetoothGatt lastGatt;

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Opens a GATT connection to the device; the callback hears onStart now and the connection's
     * events from the platform later.
     */
    public synchronized BluetoothGatt connect(BleDevice bleDevice, GattCallback callback) {
        if (context == null) {
            throw new IllegalStateException("BleClient.init(context) not called");
        }
        callback.onStart();
        lastGatt = bleDevice.getDevice().connectGatt(context, false, callback);
        return lastGatt;
    }

    /** Closes the connection opened last, if any. */
    public synchronized void disconnect() {
        if (lastGatt != null) {
            lastGatt.disconnect();
            lastGatt.close();
            lastGatt = null;
        }
    }
}
