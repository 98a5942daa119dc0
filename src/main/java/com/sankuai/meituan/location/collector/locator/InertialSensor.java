package com.sankuai.meituan.location.collector.locator;

import android.location.Location;

/**
 * A sensor source that starts from a known GPS fix and reports estimated positions through its
 * listener.
 */
public interface InertialSensor {
    public interface InertialListener{
        void onInertialLocation(Location location);
    }
    /**
     * Only one listener is kept by the implementation shown in use; set it before start.
     */
    void setListener( InertialListener listener);

    boolean isAvailable();
    /**
     * 启动惯导检测
     * @param startGpsLoc 启动gps位置信息
     * @return true表示成功启动，false表示未启动成功
     */
    boolean start(Location startGpsLoc);

    /**
     * 停止当前惯导检测
     * @param stopReason 停止原因，如 TimeOut、GpsNotLost、DefaultCondition
     */
    void stop(String stopReason);
}
