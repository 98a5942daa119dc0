/*
 * Describes one scan request: optional service UUID and device-name filters, a target MAC,
 * auto-connect and fuzzy flags, a timeout and a pre-scan flag. All of these are set through the
 * nested Builder, whose build() copies its fields into a fresh config. createTime is stamped when
 * that config object is constructed, so a pre-scan config starts aging at build() time. The
 * package-private helpers let the scanner compare found devices against the target MAC.
 */
package com.meituan.mobike.ble.scan;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.UUID;

public class BleScanRuleConfig {

    private UUID[] mServiceUuids = null;
    private String[] mDeviceNames = null;
    private String mDeviceMac = null;
    private boolean mAutoConnect = false;
    private boolean mFuzzy = false;
    private long mScanTimeOut = 10000L;
    private boolean isPreScan = false;
    /**
     * The five-second window in isPreScanValid is measured from this timestamp, taken when the
     * object is created.
     */
    private long createTime = System.currentTimeMillis();

    public UUID[] getServiceUuids() {
        return mServiceUuids;
    }

    public boolean isPreScan() {
        return isPreScan;
    }

    public String[] getDeviceNames() {
        return mDeviceNames;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    public boolean isFuzzy() {
        return mFuzzy;
    }

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    /**
     * The comparison ignores case, and an unset or empty target MAC never matches. For example,
     * target "ab" matches "AB", while a null argument makes equalsIgnoreCase return false.
     */
    boolean matchesDeviceMac(String deviceMac) {
        return !isDeviceMacEmpty() && mDeviceMac.equalsIgnoreCase(deviceMac) ;
    }

    boolean isDeviceMacEmpty() {
        return TextUtils.isEmpty(mDeviceMac);
    }

    boolean isDeviceNamesEmpty() {
        return mDeviceNames == null || mDeviceNames.length < 1;
    }

    // A pre-scan config is only reusable within 5 seconds of its creation
    public boolean isPreScanValid() {
        // Example: a config created at t=1000 ms and checked at t=5900 gives 4900 <= 5000, so it
        // is valid; checked at t=6001 it gives 5001 and is not. A config whose pre-scan flag is
        // false is never valid.
        return isPreScan() && System.currentTimeMillis() - createTime <= 5000L;
    }

    @Override
    public String toString() {
        return "BleScanRuleConfig{" +
                "mServiceUuids=" + Arrays.toString(mServiceUuids) +
                ", mDeviceNames=" + Arrays.toString(mDeviceNames) +
                ", mDeviceMac='" + mDeviceMac + '\'' +
                ", mAutoConnect=" + mAutoConnect +
                ", mFuzzy=" + mFuzzy +
                ", mScanTimeOut=" + mScanTimeOut +
                ", isPreScan=" + isPreScan +
                ", createTime=" + createTime +
                '}';
    }

    public static class Builder{

        private UUID[] mServiceUuids = null;
        private String[] mDeviceNames = null;
        private String mDeviceMac = null;
        private boolean mAutoConnect = false;
        private boolean mFuzzy = false;
        private long mScanTimeOut = 10000L;
        private boolean isPreScan = false;

        public Builder setDeviceMac(String mac) {
            this.mDeviceMac = mac;
            return this;
        }

        public Builder setAutoConnect(boolean set) {
            this.mAutoConnect = set;
            // A call with either value resets the pre-scan flag to false.
            this.isPreScan = false;
            return this;
        }


        public Builder setScanTimeOut(long millis) {
            this.mScanTimeOut = millis;
            return this;
        }

        /**
         * The arrays are assigned, not copied, so the builder and the config hold the same array
         * objects.
         */
        void copyTo(BleScanRuleConfig config) {
            config.mServiceUuids = mServiceUuids;
            config.mDeviceNames = mDeviceNames;
            config.mDeviceMac = mDeviceMac;
            config.mAutoConnect = mAutoConnect;
            config.mFuzzy = mFuzzy;
            config.mScanTimeOut = mScanTimeOut;
            config.isPreScan = isPreScan;
        }

        /**
         * Each call returns a new config with its own createTime, so building again restarts the
         * pre-scan validity window.
         */
        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            copyTo(config);
            return config;
        }
    }
}
