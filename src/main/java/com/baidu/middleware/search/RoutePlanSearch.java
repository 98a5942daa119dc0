/*
 * Picks the Baidu or the Google IRouteSearch once, in newInstance, by asking GeoRange.inCHINA().
 * It then forwards listener registration, driving and walking searches between two points, and
 * destroy to that backend.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.GeoRange;
import com.baidu.middleware.core.adapter.search.IRouteSearch;
import com.baidu.middleware.core.search.baidu.BaiduRoutePlanSearch;
import com.baidu.middleware.core.search.google.GoogleRoutePlanSearch;
import com.baidu.middleware.map.LatLng;

/**
 * The route search that callers use: in China it runs over the Baidu SDK, abroad over Google's
 * service.
 */
public class RoutePlanSearch {

    /**
     * The wildcard leaves the backend's type parameter open; only methods that don't depend on
     * that parameter are called here.
     */
    private final IRouteSearch<?> search;

    private RoutePlanSearch(IRouteSearch<?> search) {
        this.search = search;
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch(GeoRange.inCHINA() ? new BaiduRoutePlanSearch() : new GoogleRoutePlanSearch());
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        search.setOnGetRoutePlanResultListener(listener);
    }

    /**
     * The boolean is the backend's answer, returned unchanged; walkingSearch does the same.
     */
    public boolean drivingSearch(LatLng start, LatLng end) {
        return search.drivingSearch(start, end);
    }

    public boolean walkingSearch(LatLng start, LatLng end) {
        return search.walkingSearch(start, end);
    }

    public void destroy() {
        search.destroy();
    }
}
