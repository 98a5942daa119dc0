/*
 * A plain holder of public fields that callers fill in; bles stays null until it is set.
 */
package com.sankuai.meituan.location.collector.provider;

import java.util.List;

/**
 * The device state a collector record is encoded with: the GPS mode, whether the device charges,
 * and the Bluetooth devices seen.
 */
public class CollectorDataBuilder {
    public int gpsModelValue;
    public boolean isCharge;
    public List<BleInfo> bles;
}
