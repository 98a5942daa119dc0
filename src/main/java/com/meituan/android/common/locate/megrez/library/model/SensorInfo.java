/*
 * The identity fields are final and fixed at creation; only sampleCount changes, incremented by
 * SensorRegistry for each event of this type. A missing sensor is recorded with available false
 * and a null name and vendor.
 */
package com.meituan.android.common.locate.megrez.library.model;

/**
 * A sensor the engine reads: its type, name and vendor, whether the device has it, and how many
 * samples came from it.
 */
public class SensorInfo {
    public final int type;
    public final String name;
    public final String vendor;
    public final boolean available;
    public long sampleCount;

    public SensorInfo(int type, String name, String vendor, boolean available) {
        this.type = type;
        this.name = name;
        this.vendor = vendor;
        this.available = available;
    }

    @Override
    public String toString() {
        return "SensorInfo{type=" + type + ", name=" + name + ", vendor=" + vendor
                + ", available=" + available + ", samples=" + sampleCount + "}";
    }
}
