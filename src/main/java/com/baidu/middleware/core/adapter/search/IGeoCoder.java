package com.baidu.middleware.core.adapter.search;

import com.baidu.middleware.search.OnGetGeocodeResultListener;
import com.baidu.middleware.search.ReGeocodeOption;

/**
 * Internal class interface for {@link com.baidu.middleware.search.GeoCoder}
 */
public interface IGeoCoder {

    /**
     * create a new geocoder
     */
    void newInstance();

    /**
     * set the reverse geocoder request callback interface
     *
     * @param geoCodeResultListener request callback interface
     */
    void setOnGetGeoCodeResultListener(OnGetGeocodeResultListener geoCodeResultListener);

    /**
     * reverse geocoder request with geolocation
     *
     * @param regeocoder request data and params
     * @return request result, true for yes, false for no
     */
    boolean reverseGeoCode(ReGeocodeOption regeocoder);

    /**
     * destroy the geocoder object
     */
    void destroy();
}
