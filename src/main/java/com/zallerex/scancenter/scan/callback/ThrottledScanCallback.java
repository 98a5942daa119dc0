/*
 * Sits between the low-level device callback and a ScanResultCallback, passing on only devices not
 * already in the recent-device buffer and running every delivery on the TimeoutHandler through
 * post. At scan completion it posts the buffer's contents as the result list. The buffer is the
 * only shared state, written on the thread that calls onDeviceFound and read inside the posted
 * runnables.
 */
package com.zallerex.scancenter.scan.callback;

import com.zallerex.scancenter.scan.api.TimeoutHandler;
import com.zallerex.scancenter.scan.data.BleDevice;
import com.zallerex.scancenter.scan.util.RingBuffer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 把底层的设备回调通过 handler 转发给 ScanResultCallback，
 * 并用最近 50 个设备的缓存去重
 */
public class ThrottledScanCallback implements ScanDeviceCallback {

    private RingBuffer<BleDevice> recentDevices = new RingBuffer<BleDevice>(50);
    private ScanResultCallback callback;
    private TimeoutHandler handler;

    public ThrottledScanCallback(ScanResultCallback callback, TimeoutHandler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onDeviceFound(final BleDevice device) {
        // The duplicate test is RingBuffer.contains, so what counts as the same device rests on
        // how BleDevice compares.
        AtomicBoolean isExist = new AtomicBoolean(false);
        isExist.getAndSet(recentDevices.contains(device));
        if (!isExist.get()) {
            // Added before posting, so a repeat that arrives before the runnable runs is already
            // filtered out.
            recentDevices.add(device);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDeviceFound(device);
                    }
                }
            });
        }
    }

    @Override
    public void onScanComplete() {
        // The outer check skips posting entirely when no callback is set; the inner one guards the
        // moment of delivery.
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // toList runs when the runnable executes, not when onScanComplete is
                        // called, so devices added in between are included.
                        callback.onResults(recentDevices.toList());
                    }
                }
            });
        }
    }

}
