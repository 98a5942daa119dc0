/*
 * Base of the data, value and connection callbacks; a failure arrives as one TimerEvent with a
 * type and a code.
 */
package com.meituan.zallerex.inter;

/**
 * Description: 带超时/框架错误的回调
 */
public interface TimerCallback {

    void onTimer(TimerEvent event);


}
