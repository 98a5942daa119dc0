/*
 * Process-wide holder that puts Bluetooth back to how it was: restoreBluetooth acts only while
 * bleTurnedOn is set, and switches the adapter off only if initialBleState records it as having
 * been off.
 */
package com.zallerex.mobikeapp.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import timber.log.Timber;

public class BluetoothController {
    /**
     * Defaults to on, so restoreBluetooth disables nothing unless this holds false.
     */
    private boolean initialBleState = true;
    private boolean bleTurnedOn = false;

    private BluetoothController() {
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * with class-loading thread safety.
     */
    private static class InstanceHolder {
        private static BluetoothController INSTANCE = new BluetoothController();
    }

    public static BluetoothController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void restoreBluetooth() {
        if (!bleTurnedOn)
            return;
        // Cleared before disabling, so a repeated call returns at once.
        bleTurnedOn = false;
        if (!initialBleState) {
            disableBluetooth();
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @SuppressLint("MissingPermission")
    private void disableBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mAdapter == null) {
                return;
            }
            if (mAdapter.isEnabled()) {
                boolean status = mAdapter.disable();
                if (status) {
                    Timber.d("close ble");
                }
            }
        }
    }
}
