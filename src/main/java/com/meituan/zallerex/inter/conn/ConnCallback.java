/*
 * Connection result callback; failures come through ConnTimerCallback's onTimer.
 */
package com.meituan.zallerex.inter.conn;

public interface ConnCallback<T> extends ConnTimerCallback {

    void onResult(T result);

}
