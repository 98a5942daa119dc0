/*
 * Defines the tunable settings for cached storage (on/off switches, ages, counts, size limits, LRU
 * policies and a white list) and supplies a built-in set of fixed values. DefaultStorageConfig
 * returns a constant from every getter and shares one immutable empty policy set and white list
 * across all its instances. LruConfig is a mutable holder that pairs a storage mode with an
 * enabled flag and a threshold.
 */
package com.meituan.android.cipstorage;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public interface StorageConfig {
    boolean isEnabled();

    boolean isReportEnabled();

    long getMaxCacheAge();

    int getMaxCount();

    int getBatchSize();

    int getMaxSizeMb();

    double getScale();

    long getCleanInterval();

    boolean isCompressEnabled();

    long getExpireTime();

    boolean isEvictEnabled();

    Set<LruConfig> getLruPolicies();

    boolean isAsyncEnabled();

    List<String> getWhiteList();

    long getTotalLimit();

    public static class DefaultStorageConfig implements StorageConfig {

        /**
         * Collections.emptySet is immutable, so a caller that tries to add to the returned set
         * gets UnsupportedOperationException; supply policies by overriding the getter instead.
         */
        private static Set<LruConfig> lruPolicies = Collections.emptySet();

        private static List<String> whiteList = Collections.emptyList();

        @Override
        public Set<LruConfig> getLruPolicies() {
            return lruPolicies;
        }

        @Override
        public List<String> getWhiteList() {
            return whiteList;
        }

        @Override
        public String toString() {
            // Prints each value under a short label, one per line; getMaxCount, getBatchSize,
            // getMaxSizeMb and getScale are not included.
            return "eit: " + isEnabled() + "\n" + "eur: " + isReportEnabled() + "\n" + "umi: " + getMaxCacheAge() + "\n" + "urmi: " + getCleanInterval() + "\n" + "ecc: " + isCompressEnabled() + "\n"
                    + "ccmi: " + getExpireTime() + "\n" + "esc: " + isEvictEnabled() + "\n" + "cscs: " + getLruPolicies() + "\n" + "ezc: " + isAsyncEnabled() + "\n" + "zf: " + getWhiteList() + "\n" + "ijd: " + getTotalLimit();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isReportEnabled() {
            return true;
        }

        @Override
        public long getMaxCacheAge() {
            // 7 * 24 * 60 * 60 = 604,800, the number of seconds in seven days; getExpireTime
            // returns the same value.
            return 7 * 24 * 60 * 60L;
        }

        @Override
        public int getMaxCount() {
            return 20;
        }

        @Override
        public int getBatchSize() {
            return 15;
        }

        @Override
        public int getMaxSizeMb() {
            return 20;
        }

        @Override
        public double getScale() {
            return 2.0;
        }

        @Override
        public long getCleanInterval() {
            // 24 * 60 * 60 = 86,400, the number of seconds in one day.
            return 24 * 60 * 60L;
        }

        @Override
        public boolean isCompressEnabled() {
            return true;
        }

        @Override
        public long getExpireTime() {
            return 7 * 24 * 60 * 60L;
        }

        @Override
        public boolean isEvictEnabled() {
            return true;
        }

        @Override
        public boolean isAsyncEnabled() {
            return true;
        }

        @Override
        public long getTotalLimit() {
            return -1;
        }
    }

    /**
     * Per-mode LRU rule with public, unchecked fields and no equals or hashCode, so membership in
     * a Set of these is decided by identity.
     */
    public static class LruConfig {
        public StorageMode strategy;
        public boolean enabled;
        public long threshold;

        @Override
        public String toString() {
            return "LRU: " + strategy + " enable:" + enabled + " threshold: " + threshold;
        }
    }

}
