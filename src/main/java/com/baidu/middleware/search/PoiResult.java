/*
 * A search result that holds its error status and the list of places found; the list stays null
 * until it is set.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.core.search.BaseSearchResult;

import java.util.List;

public class PoiResult extends BaseSearchResult {

    private List<PoiInfo> poiInfo;

    public PoiResult(ERRORNO error) {
        super(error);
    }

    public List<PoiInfo> getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(List<PoiInfo> poiInfo) {
        this.poiInfo = poiInfo;
    }
}
