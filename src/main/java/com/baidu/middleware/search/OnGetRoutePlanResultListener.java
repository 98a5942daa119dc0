/*
 * Callback with one method for each route kind, walking and driving.
 */
package com.baidu.middleware.search;

public interface OnGetRoutePlanResultListener {

    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
