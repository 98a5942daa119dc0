/*
 * Checks the Bluetooth step of the scan handler chain. With the adapter off, handle reports a
 * disable error to the chain's callback and returns false. It also leaves the adapter switched
 * off.
 */
package com.zallerex.scancenter.scan.chain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.zallerex.scancenter.scan.callback.ScanResultCallback;
import com.zallerex.scancenter.scan.data.BleDevice;
import com.zallerex.scancenter.scan.exception.BleDisableScanError;
import com.zallerex.scancenter.scan.setting.ScanSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothCheckHandlerTest {

    @Test
    public void bluetoothOffStopsTheScanAndStaysOff() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        final List<Exception> errors = new ArrayList<>();
        final ScanResultCallback callback = new ScanResultCallback() {
            @Override public void onDeviceFound(BleDevice device) { }
            @Override public void onResults(List<BleDevice> deviceList) { }
            @Override public void onScanStateChanged(boolean isTrue) { }
            @Override public void onError(Exception e) { errors.add(e); }
        };

        // This is a minimal chain. The context and setting are null, so with Bluetooth off the
        // step needs only the callback. proceed returns true, so a false result must come from the
        // handler itself.
        boolean proceeded = new BluetoothCheckHandler().handle(new ScanHandler.ScanChain() {
            @Override public Context getContext() { return null; }
            @Override public ScanSetting getScanSetting() { return null; }
            @Override public ScanResultCallback getCallback() { return callback; }
            @Override public boolean proceed() { return true; }
        });

        assertFalse(proceeded);
        assertTrue(errors.get(0) instanceof BleDisableScanError);
        // The handler must not switch Bluetooth on by itself.
        assertFalse(adapter.isEnabled());
    }
}
