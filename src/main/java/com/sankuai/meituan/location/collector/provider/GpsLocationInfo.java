/*
 * Holds one GPS fix together with satellite and dilution-of-precision figures. The Location
 * constructor fills only the fix part, while GpsReportInfoCache writes every field directly.
 */
package com.sankuai.meituan.location.collector.provider;

import android.location.Location;
import android.os.SystemClock;

import com.sankuai.meituan.location.collector.LocationCollector;
import com.sankuai.meituan.location.collector.utils.LocationValidator;

public class GpsLocationInfo {
    double latitude;
    double longitude;
    long time;
    double altitude;
    float bearing;
    float accuracy; // in meters
    float speed; // in meters/second
    boolean locationValid;
    long elapsedRealtime;

    //gps
    int satelliteCount;
    int usedInFixCount;

    int gpsStatus;
    double hdop;
    double pdop;
    double vdop;

    /**
     * Leaves every number at 0 and locationValid false until GpsReportInfoCache fills them in.
     */
    public GpsLocationInfo() {

    }


    public GpsLocationInfo(Location location) {

        // Optional values are copied only when the Location reports them, so a missing accuracy,
        // altitude, bearing or speed stays 0.
        if (location.hasAccuracy()) {
            accuracy = location.getAccuracy();
        }
        if (location.hasAltitude()) {
            altitude = location.getAltitude();
        }
        if (location.hasBearing()) {
            bearing = location.getBearing();
        }
        if (location.hasSpeed()) {
            speed = location.getSpeed();
        }
        time = location.getTime();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        locationValid = LocationValidator.isValid(LocationCollector.getMyContext(), location);
        // Stamped with the monotonic time since boot at construction, not the fix's own time,
        // which is kept in time.
        elapsedRealtime = SystemClock.elapsedRealtime();
    }
}
