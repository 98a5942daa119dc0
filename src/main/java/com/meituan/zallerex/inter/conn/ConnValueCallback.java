/*
 * Same shape as ConnCallback, a result plus onTimer, but a separate type.
 */
package com.meituan.zallerex.inter.conn;

public interface ConnValueCallback<T> extends ConnTimerCallback {

    void onResult(T result);

}
