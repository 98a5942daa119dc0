/*
 * Keeps one running GpsLocationInfo for reporting and merges three feeds into it.
 * recordLocationInfo copies each raw Location; dealGpsNmea extracts fix status and dilution values
 * from GGA and GSA sentences; dealGpsSatellites stores satellite counts. Each feed overwrites only
 * its own fields, so the record can combine values from different moments. The NMEA and satellite
 * feeds keep earlier values when new ones are missing or not positive.
 */
package com.sankuai.meituan.location.collector.provider;

import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sankuai.meituan.location.collector.LocationCollector;
import com.sankuai.meituan.location.collector.utils.CollectorLog;
import com.sankuai.meituan.location.collector.utils.LocationValidator;

public class GpsReportInfoCache {
    final String logPrefix = "CollectorGpsReportInfoCache ";
    //gps 信息，用于上报
    GpsLocationInfo gpsInfo = new GpsLocationInfo();

    //最后一个GPS信息，未经过滤
    Location lastLocation;

    public GpsReportInfoCache() {
    }

    /*
     * 记录上报的gps定位信息
     */
    public void recordLocationInfo(Location location) {
        if (location == null) {
            CollectorLog.log(logPrefix + "recordLocationInfo location null");
            return;
        }

        // Saved before the gpsInfo check, so the raw location is kept even when the report record
        // is missing.
        lastLocation = location;

        if (gpsInfo == null) {
            CollectorLog.log(logPrefix + "recordLocationInfo collectorGpsInfo null");
            return;
        }

        // Unlike the GpsLocationInfo(Location) constructor, values are copied without the has*
        // checks, so an absent accuracy or speed replaces the previous value with the getter's
        // default.
        gpsInfo.accuracy = location.getAccuracy();
        gpsInfo.altitude = location.getAltitude();
        gpsInfo.bearing = location.getBearing();
        gpsInfo.speed = location.getSpeed();
        gpsInfo.time = location.getTime();
        gpsInfo.latitude = location.getLatitude();
        gpsInfo.longitude = location.getLongitude();
        gpsInfo.locationValid = LocationValidator.isValid(LocationCollector.getMyContext(), location);
        gpsInfo.elapsedRealtime = SystemClock.elapsedRealtime();
    }

    public void dealGpsNmea(GpsInfo nema) {
        if (gpsInfo == null) {
            CollectorLog.log(logPrefix + "dealGpsSatellites dealGpsNmea null");
            return;
        }

        if (nema == null) {
            CollectorLog.log(logPrefix + "dealGpsNmea nema null");
            return;
        }

        if (TextUtils.isEmpty(nema.nmea)) {
            CollectorLog.log(logPrefix + "dealGpsNmea nema.nmea null");
            return;
        }

        // Indices into the comma-split sentence per NMEA 0183. In GGA, field 6 is the fix quality
        // and field 8 the HDOP. In GSA, fields 15, 16 and 17 are PDOP, HDOP and VDOP, and VDOP
        // carries the *checksum suffix.
        final int NMEA_GUA_HDOP_POS = 8;//所在数组中的位置
        final int NMEA_GUA_STATUS_POS = 6;//所在数组中的位置
        final int NMEA_GSA_HDOP_POS = 16;//所在数组中的位置
        final int NMEA_GSA_PDOP_POS = 15;//所在数组中的位置
        final int NMEA_GSA_VDOP_POS = 17;//所在数组中的位置

        //GPGGA
        double hdop = -1;
        // A value of -1 means not parsed; only positive results are written back below.
        double pdop = -1;
        double vdop = -1;
        int gppgastatus = -1;
        //GPGSA
        try {
            if (nema.nmea.contains("GGA")) {
                // For a GGA sentence whose fields 6 to 8 read 1,08,0.9, the status becomes 1 and
                // hdop becomes 0.9.
                String[] tmp = nema.nmea.split(",");
                // A too-short sentence leaves gpsInfo untouched, because the method returns before
                // the write-back.
                if (tmp.length < NMEA_GUA_HDOP_POS + 1) {
                    CollectorLog.log(logPrefix + "dealGpsNmea $GPGGA have not HDOP");
                    return;
                }
                CollectorLog.log(logPrefix + "tmp[8] " + tmp[8] + " tmp[6] " + tmp[6]);
                hdop = parseNmeaDouble(tmp[NMEA_GUA_HDOP_POS]);
                // A non-numeric status throws into the outer catch after hdop is already set, so
                // that hdop is still stored.
                gppgastatus = Integer.parseInt(tmp[NMEA_GUA_STATUS_POS]);
            }

            // Checked independently of GGA; if one string matched both, the GSA HDOP replaces the
            // GGA one.
            if (nema.nmea.contains("GSA")) {
                String[] tmp = nema.nmea.split(",");
                if (tmp.length < NMEA_GSA_HDOP_POS + 1) {
                    CollectorLog.log(logPrefix + "dealGpsNmea $GPGGA have not HDOP");
                    return;
                }
                CollectorLog.log(logPrefix + "tmp[15] " + tmp[NMEA_GSA_PDOP_POS] +
                        " tmp[16] " + tmp[NMEA_GSA_HDOP_POS] + " tmp[17] " + tmp[NMEA_GSA_VDOP_POS]);
                hdop = parseNmeaDouble(tmp[NMEA_GSA_HDOP_POS]);
                // A failure here keeps the HDOP already parsed. A failing VDOP also leaves PDOP at
                // -1, since PDOP is parsed second.
                try {
                    vdop = parseNmeaDouble(tmp[NMEA_GSA_VDOP_POS]);
                    pdop = parseNmeaDouble(tmp[NMEA_GSA_PDOP_POS]);
                } catch (Throwable e) {

                }
            }
        } catch (Throwable e) {

        }

        // Clamped parses are at least 0.5, so this test only filters out the -1 and 0 sentinels.
        if (hdop > 0) {
            gpsInfo.hdop = hdop;
        }

        if (pdop > 0) {
            gpsInfo.pdop = pdop;
        }

        if (vdop > 0) {
            gpsInfo.vdop = vdop;
        }

        // A fix quality of 0 is not stored, so the previous status survives.
        if (gppgastatus > 0) {
            gpsInfo.gpsStatus = gppgastatus;
        }

        CollectorLog.log(logPrefix + "dealGpsNmea collectorGpsInfo.hdop " + gpsInfo.hdop +
                " collectorGpsInfo.pdop " + gpsInfo.pdop + " collectorGpsInfo.vdop " + gpsInfo.vdop +
                " collectorGpsInfo.gpsstatus " + gpsInfo.gpsStatus);
    }

    /**
     * Returns 0 for empty input, which callers ignore as "no value". A checksum suffix such as in
     * "1.2*3A" is dropped, yielding 1.2; an empty or unparseable head yields 0. Other results are
     * held within 0.5 to 99.9.
     */
    private double parseNmeaDouble(String str) {
        if (!TextUtils.isEmpty(str)) {
            str = str.trim();
        } else {
            return 0;
        }
        if (TextUtils.isEmpty(str)) {
            CollectorLog.log("str after trim is empty");
            return 0L;
        }
        String[] split = str.split("\\*");
        if (split.length > 1) {
            double head = 0;
            try {
                // If the head is empty or fails to parse, 0 is returned.
                if (split[0].length() != 0) {
                    head = clampDilution(Double.parseDouble(split[0]));
                }
            } catch (Throwable t) {

            }
            return head;
        } else {
            // Without a checksum, a malformed value throws NumberFormatException; dealGpsNmea's
            // catch absorbs it and leaves that value at -1.
            return clampDilution(Double.parseDouble(str));
        }
    }

    public void dealGpsSatellites(GpsInfo gpsSatellites) {
        if (gpsSatellites == null) {
            CollectorLog.log(logPrefix + "dealGpsSatellites gpsSatellites null");
            return;
        }
        if (gpsInfo == null) {
            CollectorLog.log(logPrefix + "dealGpsSatellites collectorGpsInfo null");
            return;
        }
        // Zero or negative counts are ignored, so the report keeps the last positive satellite
        // numbers.
        if (gpsSatellites.view > 0) {
            gpsInfo.satelliteCount = gpsSatellites.view;
        }

        if (gpsSatellites.available > 0) {
            gpsInfo.usedInFixCount = gpsSatellites.available;
        }

        CollectorLog.log(logPrefix + "collectorGpsInfo.satenum " + gpsInfo.satelliteCount + " collectorGpsInfo.usedinfixnum "
                + gpsInfo.usedInFixCount + " gpsSatellites.view " + gpsSatellites.view + " gpsSatellites.available " + gpsSatellites.available);
    }

    /**
     * For example, 150 becomes 99.9 and 0.2 becomes 0.5; a parsed 0.0 also becomes 0.5 and is
     * therefore stored.
     */
    private double clampDilution(double dilution) {
        if (dilution > 99.9) {
            return 99.9;
        } else if (dilution < 0.5) {
            return 0.5;
        }

        return dilution;
    }

}
