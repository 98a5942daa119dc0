package com.zallerex.scancenter.scan.callback;

import com.zallerex.scancenter.scan.data.BleDevice;

/**
 * 底层搜索返回接口
 */
public interface ScanDeviceCallback {

    //找到新设备总是会 调用这个接口
    void onDeviceFound(BleDevice d);

    //搜索结束时回调
    void onScanComplete();
}
