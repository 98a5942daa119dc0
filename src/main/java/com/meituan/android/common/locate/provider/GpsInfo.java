/*
 * A serializable value holder: callers set its public fields directly, keeping the fix's
 * coordinates, accuracy, altitude and time as strings.
 */
package com.meituan.android.common.locate.provider;

import java.io.Serializable;

/**
 * The raw GPS values of a fix, as text (and the speed in m/s), carried in the fix's extras.
 */
public class GpsInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public float speed;
    public String lat;
    public String lng;
    public String acc;
    public String alt;
    public String gpsTime;
}
