/*
 * Picks the Baidu or the Google IPoiSearch once, in newInstance, by asking GeoRange.inCHINA(). It
 * then forwards listener registration, city searches and destroy to that backend; searchInCity
 * returns the backend's boolean unchanged.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.GeoRange;
import com.baidu.middleware.core.adapter.search.IPoiSearch;
import com.baidu.middleware.core.search.baidu.BaiduPoiSearch;
import com.baidu.middleware.core.search.google.GooglePoiSearch;

/**
 * The search that callers use: in China it runs over the Baidu SDK, abroad over Google's service.
 */
public class PoiSearch {

    private final IPoiSearch search;

    /**
     * The constructor is private, so newInstance is the only way in and the backend always follows
     * the region.
     */
    private PoiSearch(IPoiSearch search) {
        this.search = search;
    }

    public static PoiSearch newInstance() {
        return new PoiSearch(GeoRange.inCHINA() ? new BaiduPoiSearch() : new GooglePoiSearch());
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        search.setOnGetPoiSearchResultListener(listener);
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        return search.searchInCity(option);
    }

    public void destroy() {
        search.destory();
    }
}
