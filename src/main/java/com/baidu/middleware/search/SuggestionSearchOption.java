/*
 * Builds a request through chained setters that each return this, so the calls can come in any
 * order in one expression. Nothing is checked or defaulted: unset fields stay null.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.map.LatLngBounds;

/**
 * Suggestions for a keyword in a city; abroad (isAboard) they are near latLng.
 */
public class SuggestionSearchOption {

    public String mCity;
    public String mKeyword;
    public LatLngBounds mLatlngBounds;
    public LatLng latLng;
    /**
     * False unless isAboard(true) is called, which selects the in-city case.
     */
    public boolean isAboard;

    public SuggestionSearchOption city(String city) {
        this.mCity = city;
        return this;
    }

    public SuggestionSearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    public SuggestionSearchOption latlngBounds(LatLngBounds bounds) {
        this.mLatlngBounds = bounds;
        return this;
    }

    public SuggestionSearchOption latlng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public SuggestionSearchOption isAboard(boolean aboard) {
        this.isAboard = aboard;
        return this;
    }
}
