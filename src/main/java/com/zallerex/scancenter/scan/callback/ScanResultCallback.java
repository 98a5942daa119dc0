package com.zallerex.scancenter.scan.callback;

import com.zallerex.scancenter.scan.data.BleDevice;

import java.util.List;

/**
 * 搜索返回接口
 */
public interface ScanResultCallback {

    //找到新设备总是会 调用这个接口
    void onDeviceFound(BleDevice device);

    //搜索完成后，ble搜索结果的回调  deviceList 为搜索到的结果
    void onResults(List<BleDevice> deviceList);

    //扫描状态变化
    void onScanStateChanged(boolean isTrue);


    //扫描出错时回调
    void onError(Exception e);

}
