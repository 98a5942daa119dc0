/*
 * Callback with one result; failures arrive through the inherited onTimer.
 */
package com.meituan.zallerex.inter;

public interface ValueCallback2<T> extends TimerCallback {

    void onResult(T result);

}
