/*
 * Moves each system LE scan result onto a Handler's thread as a DELIVER message, so downstream
 * processing happens there rather than on the thread that invokes the system callback. Results
 * with a null device are dropped, and removePendingMessages discards DELIVER messages still
 * waiting in the queue.
 */
package com.zallerex.scancenter.scan.api.api18;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zallerex.scancenter.scan.api.ResultHandler;
import com.zallerex.scancenter.scan.data.BleDevice;

/**
 * 把系统的 LE 扫描结果包装成 BleDevice 发给 handler
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {

    private Handler handler;

    public LeScanCallbackImpl(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, final byte[] scanRecord) {
        if (bluetoothDevice == null) return;
        //放到handler中进行回调
        Message msg = handler.obtainMessage();
        // removePendingMessages removes messages with the same code.
        msg.what = ResultHandler.DELIVER;
        // The stamp is SystemClock.uptimeMillis taken when the system callback runs, so it marks
        // arrival time, not the time the handler processes the message.
        msg.obj = new BleDevice(bluetoothDevice, rssi, scanRecord, SystemClock.uptimeMillis());
        handler.sendMessage(msg);
    }

    final void removePendingMessages() {
        // Removes only DELIVER messages not yet dispatched; a message the handler is already
        // running is unaffected.
        handler.removeMessages(ResultHandler.DELIVER);
    }

}
