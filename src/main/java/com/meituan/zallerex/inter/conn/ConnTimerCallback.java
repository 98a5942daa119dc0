/*
 * Adds nothing to TimerCallback; it only groups the connection callbacks under one type.
 */
package com.meituan.zallerex.inter.conn;

import com.meituan.zallerex.inter.TimerCallback;

public interface ConnTimerCallback extends TimerCallback {

}
