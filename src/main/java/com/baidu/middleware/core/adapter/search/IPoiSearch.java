package com.baidu.middleware.core.adapter.search;

import com.baidu.middleware.search.OnGetPoiSearchResultListener;
import com.baidu.middleware.search.PoiCitySearchOption;

/**
 * Internal class interface for {@link com.baidu.middleware.search.PoiSearch}
 */
public interface IPoiSearch {

    /**
     * new poi search object
     */
    void newInstance();

    /**
     * POI列表（检索）结果监听函数，需要做getAllPoi()等完成检索信息显示
     *
     * @param poiListener 监听函数
     */
    void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener poiListener);

    /**
     * search city keywords
     *
     * @param cityOption keyword search option
     * @return keyword search request result, true for yes, false for no
     */
    boolean searchInCity(PoiCitySearchOption cityOption);

    /**
     * poi search destroy
     */
    void destory();
}
