/*
 * Abstract base for route-plan listeners that supplies an empty walking-route callback, so
 * subclasses need not handle walking results.
 */
package com.zallerex.mobikeapp.car.map;

import com.baidu.middleware.search.OnGetRoutePlanResultListener;
import com.baidu.middleware.search.WalkingRouteResult;

public abstract class RoutePlanResultAdapter implements OnGetRoutePlanResultListener {
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }
}
