/*
 * Adds listeners for TxRecType notifications, registered per address with or without a key; each
 * add call has a matching stop call that takes the same callback.
 */
package com.meituan.zallerex.inter;

import com.meituan.zallerex.inter.event.TxRecType;

public interface TxBleApi<T> extends BleApi<T> {

    void listenTxRecWithKey(String address, String key, ValueCallback2<TxRecType> callback);

    void stopListenTxRecWithKey(String address, String key, ValueCallback2<TxRecType> callback);

    void subscribe(String address, ValueCallback2<TxRecType> callback);

    void stopListenTxRec(String address, ValueCallback2<TxRecType> callback);
}
