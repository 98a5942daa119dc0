/*
 * Holds the tuning values a location loader runs with, each starting at a built-in default.
 * Calling loadConfig replaces those values with string entries from a LocationConfig. Each key is
 * parsed in its own try block, so a bad or out-of-range entry only leaves that one field at its
 * current value. The timeout and first-wait values are not stored: they are read from the config
 * on every call. Subclasses supply the isAcceptable checks.
 */
package com.meituan.android.common.locate.loader;

import android.text.TextUtils;

import com.meituan.android.common.locate.LocationConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.util.LogUtils;

public abstract class AbstractLocationLoader implements LocationLoaderSettings {

    /**
     * Static, so every loader shares one strategy, and the most recent instance built with a
     * strategy sets it.
     */
    protected static LocationLoaderFactory.LoadStrategy loadStrategy;

    protected String businessId;
    protected boolean gpsEnabled = true;
    protected boolean bearingWhenGpsLost = false;
    protected boolean bearingForce = false;
    protected long cacheValidTime = 30 * 1000L;
    protected long minCacheValidTime = 30 * 60 * 1000L;
    protected long gpsMinTime = 1000L;
    protected float gpsMinDistance = 10f;
    protected long deliverInterval = 1000L;
    LocationConfig config;

    protected AbstractLocationLoader() {
    }

    public long getCacheValidTime() {
        return cacheValidTime;
    }

    protected AbstractLocationLoader(LocationLoaderFactory.LoadStrategy strategy) {
        this();
        loadStrategy = strategy;
    }

    /**
     * The config is stored before the null check. Passing null therefore makes both timeout
     * getters fall back to their defaults, while the fields keep the values they had.
     */
    public void loadConfig(LocationConfig config) {
        this.config = config;
        if (config == null)
            return;
        try {
            // Only an exact, case-sensitive "TRUE" turns this on. Any other non-empty value turns
            // it off, and an empty value leaves it unchanged.
            if (!TextUtils.isEmpty(config.getValue("IsGearsResultNeedBearingWhenGpsLost")))
                this.bearingWhenGpsLost = TextUtils.equals("TRUE", config.getValue("IsGearsResultNeedBearingWhenGpsLost"));
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }

        try {
            if (!TextUtils.isEmpty(config.getValue("isGearsResultNeedBearingForce")))
                this.bearingForce = TextUtils.equals("TRUE", config.getValue("isGearsResultNeedBearingForce"));
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }


        try {
            // The inverse rule: only an exact "FALSE" disables GPS, and any other non-empty value
            // enables it.
            if (!TextUtils.isEmpty(config.getValue("isNeedGps")))
                this.gpsEnabled = !TextUtils.equals("FALSE", config.getValue("isNeedGps"));
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }

        try {
            if (!TextUtils.isEmpty(config.getValue("cacheValidTime"))) {
                long temp = Long.parseLong(config.getValue("cacheValidTime"));
                // Accepted only if 0 < v < 1800000; otherwise the 30-second default stays.
                if (1800000L > temp && temp > 0)
                    this.cacheValidTime = temp;
            }
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }

        try {
            // The same "cacheValidTime" key is read again with a tighter lower bound. For example,
            // "120000" sets both fields, while "30000" sets only cacheValidTime.
            if (!TextUtils.isEmpty(config.getValue("cacheValidTime"))) {
                long temp = Long.parseLong(config.getValue("cacheValidTime"));
                if (1800000L > temp && temp > 60 * 1000)
                    this.minCacheValidTime = temp;
            }
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }

        try {
            if (!TextUtils.isEmpty(config.getValue("gpsMinTime"))) {
                long temp = Long.parseLong(config.getValue("gpsMinTime"));
                // The range is inclusive from 1000 to 3000; "500" or "5000" leave the default
                // 1000.
                if (1000L <= temp && temp <= 3 * 1000L)
                    this.gpsMinTime = temp;
            }
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }

        try {
            if (!TextUtils.isEmpty(config.getValue("gpsMinDistance"))) {
                float temp = Float.parseFloat(config.getValue("gpsMinDistance"));
                if (temp >= 0)
                    this.gpsMinDistance = temp;
            }
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }

        try {
            if (!TextUtils.isEmpty(config.getValue("deliverInterval"))) {
                long temp = Long.parseLong(config.getValue("deliverInterval"));
                if (temp >= 1000L)
                    this.deliverInterval = temp;
            }
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }

        try {
            // Set unconditionally, so it becomes whatever getValue returns for a missing key.
            this.businessId = config.getValue("business_id");
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }
    }

    @Override
    public long getLocationTimeout() {
        if (config == null)
            return 60000L;
        String ret = config.getValue("locationTimeout");
        if (TextUtils.isEmpty(ret))
            return 60000L;

        long value = 60000L;
        try {
            value = Long.parseLong(ret);
            // The timeout must be positive and below cacheValidTime. With the default 30000,
            // "20000" is kept but "45000" returns 60000. A parse failure also returns 60000,
            // because value is only reassigned after a successful parse.
            if (value >= cacheValidTime || value <= 0L)
                value = 60000L;
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }

        return value;
    }

    @Override
    public long getGpsFixFirstWait() {
        if (config == null)
            return 0L;
        String ret = config.getValue("gpsFixFirstWait");
        if (TextUtils.isEmpty(ret))
            return 0L;

        long value = 0L;
        try {
            value = Long.parseLong(ret);
            // The wait must be positive and below the current location timeout, or 0 is returned.
            // For example, with timeout 20000, "25000" gives 0.
            if (value >= getLocationTimeout() || value <= 0L)
                value = 0L;
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }

        return value;
    }

    @Override
    public long getDeliverInterval() {
        return this.deliverInterval;
    }

    @Override
    public long getGpsMinTime() {
        return this.gpsMinTime;
    }

    @Override
    public float getGpsMinDistance() {
        return this.gpsMinDistance;
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("bid=" + this.businessId);
        b.append(",cet=" + this.cacheValidTime);
        b.append(",mdt=" + this.gpsMinTime);
        b.append(",ti=" + this.deliverInterval);
        b.append(",md=" + this.gpsMinDistance);

        // Guarded so that a failure while reading the config still lets toString return the fields
        // already appended.
        try {
            b.append(",mto=" + getLocationTimeout());
        } catch (Exception ignore) {
        }

        return b.toString();
    }
}
