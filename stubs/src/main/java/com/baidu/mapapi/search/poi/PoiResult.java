// Stand-in for the Baidu map SDK, which no registry serves: its searches ask the map web service that the setting mapservice.url names.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    List<PoiInfo> allPoi;

    public PoiResult(ERRORNO error) {
        super(error);
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    /**
     * This counts only the POIs on the page that came back, so it never exceeds the page capacity,
     * whereas the SDK reports the total found across all pages.
     */
    public int getTotalPoiNum() {
        return allPoi == null ? 0 : allPoi.size();
    }
}
