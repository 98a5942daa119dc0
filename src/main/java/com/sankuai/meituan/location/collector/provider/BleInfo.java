/*
 * Holds BLE scan records as a small class family. bletype tags the kind: iBeacon records use 0 and
 * service records use 1. Within service records, blesubtype tells the default form (1) apart from
 * the Lite form.
 */
package com.sankuai.meituan.location.collector.provider;

public class BleInfo {
    public byte bletype = 0;

    /**
     * iBeacon 协议
     */
    public static class BleIBeaconInfo extends BleInfo {
        public byte[] mac = new byte[6];
        public String uuid;
        public int major;
        public int minor;
        public byte rssi;
        public byte txpower;
        public short age;

        public BleIBeaconInfo() {
            super(0);
        }
    }

    /**
     * Ble Service 协议
     */
    public static class BleServiceInfo extends BleInfo {
        public byte[] mac = new byte[6];
        public byte blesubtype;

        public BleServiceInfo() {
            super(1);
            this.blesubtype = 1;
        }

        /**
         * Lets subclasses keep bletype 1 while choosing their own blesubtype; BleServiceInfoLite
         * relies on it.
         */
        protected BleServiceInfo(byte blesubtype) {
            super(1);
            this.blesubtype = blesubtype;
        }
    }

    /**
     * Lite版Ble Service协议
     */
    public static class BleServiceInfoLite extends BleServiceInfo {
        public BleServiceInfoLite(byte blesubtype) {
            super(blesubtype);
        }
    }

    /**
     * The cast to byte keeps only values from -128 to 127 unchanged, and this constructor replaces
     * the field's initial 0.
     */
    public BleInfo(int type) {
        this.bletype = (byte) type;
    }
}
