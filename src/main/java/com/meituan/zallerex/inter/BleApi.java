/*
 * Generic Bluetooth LE client contract: initialise it, connect to an address, then send typed
 * commands or subscribe, with each step answering through a callback, and close it at the end.
 */
package com.meituan.zallerex.inter;

import android.content.Context;
import com.meituan.zallerex.inter.conn.ConnValueCallback;

public interface BleApi<T> {

    void initialize(Context context, boolean needReconnect, DataCallback<T> callback);


    void connect(String address, DataCallback<T> callback);

    void sendCommand(String address, int type, DataCallback<T> callback);

    void subscribe(String address, ConnValueCallback<T> callback);
    void close();
}
