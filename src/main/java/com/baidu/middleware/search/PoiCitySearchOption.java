/*
 * Collects a place search's city, keyword, bounds, centre point and region flag through chained
 * setters that each return this. The fields are public, so whoever runs the search can read them
 * directly.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.map.LatLngBounds;

/**
 * A keyword search in a city; abroad (isAboard) it searches around latLng instead.
 */
public class PoiCitySearchOption {

    public String mCity;
    public String mKeyword;
    public LatLngBounds mLatlngBounds;
    public LatLng latLng;
    /**
     * Set through isAboard(boolean) and false by default, which selects the city search.
     */
    public boolean isAboard;

    public PoiCitySearchOption city(String city) {
        this.mCity = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    public PoiCitySearchOption latlngBounds(LatLngBounds bounds) {
        this.mLatlngBounds = bounds;
        return this;
    }

    public PoiCitySearchOption latlng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public PoiCitySearchOption isAboard(boolean aboard) {
        this.isAboard = aboard;
        return this;
    }
}
