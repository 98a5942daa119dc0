package com.zallerex.blesdk.callback;

import com.meituan.zallerex.inter.DataCallback;
import com.zallerex.blesdk.common.BleState;

/**
 * Connection callback carrying no data value, with progress updates alongside the state.
 */
public interface StateCallback extends DataCallback<Void> {
    /**
     * 连接状态改变
     *
     * @param progress 进度
     * @param errorCode 连接状态
     */
    void onStateChanged(double progress, BleState errorCode);
}
