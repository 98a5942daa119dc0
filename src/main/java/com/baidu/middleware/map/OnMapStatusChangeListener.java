/*
 * Listener given a MapStatus and an int reason when a status change starts and when it finishes;
 * the three constants name reason values.
 */
package com.baidu.middleware.map;

public interface OnMapStatusChangeListener {
    int REASON_GESTURE = 1;
    int REASON_API_ANIMATION = 2;
    int REASON_DEVELOPER_ANIMATION = 3;

    void onMapStatusChangeStart(MapStatus mapStatus, int reason);

    void onMapStatusChangeFinish(MapStatus mapStatus, int reason);
}
