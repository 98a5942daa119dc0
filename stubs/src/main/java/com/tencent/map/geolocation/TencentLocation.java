// Stand-in for Tencent's location SDK (not served by any registry): a location fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_NETWORK = 1;
    int ERROR_BAD_JSON = 2;
    int ERROR_WGS84 = 4;
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    /** 1 for GCJ02, 0 for WGS84 */
    int getCoordinateType();

    float getSpeed();

    float getDirection();

    float getAccuracy();

    double getAltitude();

    String getNation();

    String getCity();

    String getCityCode();

    String getProvider();
}
