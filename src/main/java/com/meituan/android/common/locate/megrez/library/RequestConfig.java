/*
 * Holds the settings a caller passes to SensorAPI.startRequest: a force-mode flag, a data interval
 * and, for non-force requests, a starting position in LocationParams. isValid is the gate
 * SensorAPI checks before registering a request: force mode needs only a non-negative interval,
 * while the other mode also needs params whose own isValid passes. Setters do no checking, so
 * validity is decided only when isValid is called.
 */
package com.meituan.android.common.locate.megrez.library;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

/**
 * 使用 {@link SensorAPI#startRequest(RequestConfig, RequestListener2)} 接收传感器数据，所需要的配置。
 */
public class RequestConfig {

    /**
     * Defaults to false, so a config built with the no-argument constructor is in non-force mode
     * and needs params.
     */
    private boolean forceMode = false;
    private long interval;
    private LocationParams params;

    public RequestConfig(boolean mode, long interval, LocationParams params) {
        this.forceMode = mode;
        this.interval = interval;
        this.params = params;
    }

    /**
     * Leaves interval at 0 and params null; such a config fails isValid until params are set or
     * force mode is turned on.
     */
    public RequestConfig() {
    }

    public LocationParams getParams() {
        return params;
    }

    public void setParams(LocationParams params) {
        this.params = params;
    }

    /**
     * 获取数据模式。
     *
     * @return 数据模式
     */
    public boolean isForceMode() {
        return forceMode;
    }

    /**
     * 设置数据模式。非 forceMode 时须提供有效的 {@link LocationParams}。
     *
     * @param forceMode 数据模式
     */
    public void setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
    }

    /**
     * 获取数据时间间隔
     *
     * @return 数据时间间隔
     */
    public long getInterval() {
        return interval;
    }

    /**
     * 设置数据时间间隔。
     *
     * @param interval 时间间隔
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public boolean isValid() {
        // Only negative values are rejected; an interval of 0 passes.
        if (interval < 0) {
            MegrezLog.log("exception:interval too short");
            return false;
        } else if (!forceMode) {
            if (params == null) {
                MegrezLog.log("exception:not valid force mode params");
                return false;
            } else if (!params.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starting position and motion estimate; the fields are package-private, and altitude can only
     * be set through a constructor.
     */
    public static class LocationParams {
        double latitude;
        double longitude;

        /**
         * 方向角度，取值 -180 到 180
         */
        double heading;

        /**
         * 海拔
         */
        double altitude;

        /**
         * Defaults kept when the no-argument constructor is used.
         */
        double accuracy = 1;
        double speed = 0;

        public LocationParams() {
        }

        public LocationParams(double latitude, double longitude, double altitude, double heading, double accuracy, double speed) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.heading = heading;
            this.altitude = altitude;
            this.accuracy = accuracy;
            this.speed = speed;
        }

        @Deprecated
        public LocationParams(Location location, double heading, double accuracy, double speed) {
            this(location.getLatitude(), location.getLongitude(), location.getAltitude(), heading, accuracy, speed);
        }

        public double getSpeed() {
            return speed;
        }

        /**
         * 请传入预估的速度
         * @param speed 速度
         */
        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getHeading() {
            return heading;
        }

        public void setHeading(double heading) {
            this.heading = heading;
        }

        public double getAccuracy() {
            return accuracy;
        }

        /**
         * 请传入预估的精度标准差
         * @param accuracy 精度
         */
        public void setAccuracy(double accuracy) {
            this.accuracy = accuracy;
        }

        public double getAltitude() {
            return altitude;
        }

        /**
         * Heading must lie in -180 to 180 inclusive, and a latitude or longitude of exactly 0 is
         * rejected: (0.0, 120.1) fails, while (30.5, 120.1) with heading 180 passes.
         */
        public boolean isValid() {
            if (heading < -180 || heading > 180) {
                return false;
            }

            if (latitude == 0 || longitude == 0) {
                return false;
            }

            return true;
        }
    }
}
