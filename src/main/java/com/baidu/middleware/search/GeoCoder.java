/*
 * Picks the Baidu or the Google IGeoCoder once, in newInstance, by asking GeoRange.inCHINA(). It
 * then forwards listener registration, reverse geocoding and destroy to that backend, and
 * getSource reports which one was picked.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.GeoRange;
import com.baidu.middleware.core.adapter.search.IGeoCoder;
import com.baidu.middleware.core.search.baidu.BaiduGeoCoder;
import com.baidu.middleware.core.search.google.GoogleGeoCoder;

/**
 * The search that callers use: in China it runs over the Baidu SDK, abroad over Google's service.
 */
public class GeoCoder {

    private final IGeoCoder search;

    /**
     * The constructor is private, so newInstance is the only way to get an instance and the
     * backend is always chosen by region.
     */
    private GeoCoder(IGeoCoder search) {
        this.search = search;
    }

    public static GeoCoder newInstance() {
        return new GeoCoder(GeoRange.inCHINA() ? new BaiduGeoCoder() : new GoogleGeoCoder());
    }

    public void setOnGetGeoCodeResultListener(OnGetGeocodeResultListener listener) {
        search.setOnGetGeoCodeResultListener(listener);
    }

    public boolean reverseGeoCode(ReGeocodeOption option) {
        return search.reverseGeoCode(option);
    }

    /**
     * The search it runs over: 0 for Baidu's SDK, 1 for Google's service.
     */
    public int getSource() {
        return search instanceof GoogleGeoCoder ? 1 : 0;
    }

    public void destroy() {
        search.destroy();
    }
}
