package com.zallerex.scancenter.scan.chain;

import android.bluetooth.BluetoothAdapter;

import com.zallerex.scancenter.scan.exception.BleDisableScanError;

/**
 * Stops the chain with BleDisableScanError when there is no adapter or enable() returns false.
 */
public class BluetoothCheckHandler implements ScanHandler {
    @Override
    public boolean handle(ScanChain chain) {
        if (isBluetoothEnabled()) {
            return chain.proceed();
        }
        chain.getCallback().onScanStateChanged(false);
        chain.getCallback().onError(new BleDisableScanError(false, null));
        return false;
    }

    /**
     * 调用 enable() 打开蓝牙适配器，没有适配器时返回 false
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        // Calls enable() on the adapter, not a read-only state check.
        return adapter.enable();
    }
}
