package com.baidu.middleware.core.adapter.search;

import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.search.OnGetRoutePlanResultListener;

/**
 * Inner class interface for {@link com.baidu.middleware.search.RoutePlanSearch}
 */
public interface IRouteSearch<T> {

    /**
     * new route plan object
     *
     * @return route plan instance
     */
    T newInstance();

    /**
     * Set the listener for route search route plan result
     *
     * @param listener the request result callback listener
     */
    void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener);

    /**
     * driving search route plan
     *
     * @param start route start point
     * @param end route end point
     * @return request result, true for yes, false for no
     */
    boolean drivingSearch(LatLng start, LatLng end);

    /**
     * walking search route plan
     *
     * @param start route start point
     * @param end route end point
     * @return request result, true for yes, false for no
     */
    boolean walkingSearch(LatLng start, LatLng end);

    /**
     * destroy this route plan search instance
     */
    void destroy();

}
