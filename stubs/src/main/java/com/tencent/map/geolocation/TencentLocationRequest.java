// Stand-in for Tencent's location SDK (not served by any registry): what a listener asks for.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    public static final int REQUEST_LEVEL_GEO = 0;
    public static final int REQUEST_LEVEL_NAME = 1;
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;
    public static final int REQUEST_LEVEL_POI = 4;

    private long interval = 10000;
    private boolean allowDirection;
    private boolean allowGPS = true;
    private int requestLevel = REQUEST_LEVEL_GEO;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public long getInterval() { return interval; }
    public TencentLocationRequest setInterval(long interval) { this.interval = interval; return this; }
    public boolean isAllowDirection() { return allowDirection; }
    public TencentLocationRequest setAllowDirection(boolean allowDirection) { this.allowDirection = allowDirection; return this; }
    public boolean isAllowGPS() { return allowGPS; }
    public TencentLocationRequest setAllowGPS(boolean allowGPS) { this.allowGPS = allowGPS; return this; }
    /**
     * This stub's manager reads only the interval and allowGPS, so the request level and direction
     * flag change nothing here, unlike the real SDK.
     */
    public int getRequestLevel() { return requestLevel; }
    public TencentLocationRequest setRequestLevel(int requestLevel) { this.requestLevel = requestLevel; return this; }
}
