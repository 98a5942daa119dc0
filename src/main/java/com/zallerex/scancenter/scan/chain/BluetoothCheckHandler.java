package com.zallerex.scancenter.scan.chain;

import android.bluetooth.BluetoothAdapter;

import com.zallerex.scancenter.scan.exception.BleDisableScanError;

/**
 * Stops the chain with BleDisableScanError when there is no adapter or bluetooth is not enabled.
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
     * 检查蓝牙适配器是否已开启，没有适配器时返回 false
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        // Reads the adapter state; does not turn bluetooth on.
        return adapter.isEnabled();
    }
}
