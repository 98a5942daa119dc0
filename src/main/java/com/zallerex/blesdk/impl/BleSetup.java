/*
 * Checks for Bluetooth LE support and an adapter at construction, reporting a lack of either at
 * once as a local broadcast, and otherwise registers a receiver that re-sends each system adapter
 * state change locally. Other code sends its events through send, and a listener registers
 * getIntentFilter with LocalBroadcastManager to hear all of them. The failure broadcasts go out
 * during construction, so a listener has to be registered before this object is made to hear them.
 */
package com.zallerex.blesdk.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.zallerex.blesdk.common.BleLog;

/**
 * Finds the phone's Bluetooth LE adapter and names the in-process broadcasts through which the
 * connection reports to BleReceiver. The system's adapter state changes are passed on as the same
 * in-process broadcast, since BleReceiver is registered with LocalBroadcastManager only.
 */
class BleSetup {
    /**
     * Each action must also appear in getIntentFilter, or a receiver registered with that filter
     * will not hear it.
     */
    static final String ACTION_NOT_SUPPORTED = "com.zallerex.sdk.ble.not_supported";
    static final String ACTION_NO_BT_ADAPTER = "com.zallerex.sdk.ble.no_bt_adapter";
    static final String ACTION_DEVICE_FOUND = "com.zallerex.sdk.ble.device_found";
    static final String ACTION_GATT_CONNECTED = "com.zallerex.sdk.ble.gatt_connected";
    static final String ACTION_GATT_DISCONNECTED = "com.zallerex.sdk.ble.gatt_disconnected";
    static final String ACTION_SERVICE_DISCOVERED = "com.zallerex.sdk.ble.service_discovered";
    static final String ACTION_CHARACTERISTIC_READ = "com.zallerex.sdk.ble.characteristic_read";
    static final String ACTION_CHARACTERISTIC_CHANGED = "com.zallerex.sdk.ble.characteristic_changed";
    static final String ACTION_CHARACTERISTIC_WRITE = "com.zallerex.sdk.ble.characteristic_write";

    private final Context context;
    private final BluetoothAdapter adapter;

    BleSetup(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getSystemService may give null; the adapter then stays null, and callers of getAdapter
        // must check for that.
        adapter = manager == null ? null : manager.getAdapter();

        // Checked apart from the adapter: a device without LE but with an adapter gets
        // ACTION_NOT_SUPPORTED and still has state changes forwarded, and one lacking both gets
        // both broadcasts.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BleLog.warn("Bluetooth LE is not supported");
            send(new Intent(ACTION_NOT_SUPPORTED));
        }
        if (adapter == null) {
            BleLog.warn("no Bluetooth adapter");
            send(new Intent(ACTION_NO_BT_ADAPTER));
        } else {
            BroadcastReceiver forward = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The copy keeps the action and extras, such as the new state, so local
                    // listeners see the system intent as it came.
                    send(new Intent(intent));
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // From Android 13 the flag keeps the receiver unexported; the system's state broadcast
            // still reaches it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(forward, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(forward, filter);
            }
        }
    }

    Context getContext() {
        return context;
    }

    BluetoothAdapter getAdapter() {
        return adapter;
    }

    void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ACTION_NOT_SUPPORTED);
        filter.addAction(ACTION_NO_BT_ADAPTER);
        filter.addAction(ACTION_DEVICE_FOUND);
        filter.addAction(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_SERVICE_DISCOVERED);
        filter.addAction(ACTION_CHARACTERISTIC_READ);
        filter.addAction(ACTION_CHARACTERISTIC_CHANGED);
        filter.addAction(ACTION_CHARACTERISTIC_WRITE);
        return filter;
    }
}
