package com.baidu.middleware.util;

/**
 * 坐标系统
 */
public enum CoordType {
    /**
     * The comments name the provider that conventionally uses each coordinate system.
     */
    WGS84, // 常用GPS坐标
    GCJ02, // 高德地图
    BD09LL // 百度地图
}
