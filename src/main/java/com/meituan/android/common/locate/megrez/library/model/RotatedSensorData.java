/*
 * Plain mutable record with public fields and no checks; toString groups the three vectors as
 * [east,north,up] triples, e.g. acc=[0.0,0.0,9.8], for logging.
 */
package com.meituan.android.common.locate.megrez.library.model;

/**
 * One sample of the engine's sensor input rotated into the earth frame (east, north, up), as
 * the native engine fills it in: its time in seconds, acceleration (m/s^2), angular rate (rad/s)
 * and magnetic field (uT).
 */
public class RotatedSensorData {
    /**
     * Seconds, matching the seconds of elapsed time that SensorEngine sends to the native engine.
     */
    public double time;
    public double accEast;
    public double accNorth;
    public double accUp;
    public double gyroEast;
    public double gyroNorth;
    public double gyroUp;
    public double magEast;
    public double magNorth;
    public double magUp;

    @Override
    public String toString() {
        return "RotatedSensorData{time=" + time
                + ", acc=[" + accEast + "," + accNorth + "," + accUp + "]"
                + ", gyro=[" + gyroEast + "," + gyroNorth + "," + gyroUp + "]"
                + ", mag=[" + magEast + "," + magNorth + "," + magUp + "]}";
    }
}
