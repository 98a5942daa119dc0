/*
 * Callback that receives a typed result; timeouts and errors come through the inherited onTimer.
 */
package com.meituan.zallerex.inter;

public interface DataCallback<T> extends TimerCallback {

    void onData(T t);

}
