/*
 * Holds device build fields and the processor count in public mutable fields, which a collector
 * fills in.
 */
package com.meituan.android.common.dfingerprint.collection.models;

/**
 * 硬件信息，以 JSON 上报。
 */
public class HardwareInfo {
    public String board;
    public String brand;
    public String device;
    public String hardware;
    public String manufacturer;
    public String model;
    public String product;
    public String supportedAbis;
    public int cpuCount;
}
