// Stand-in for the Baidu map SDK, which no registry serves: its searches ask the map web service that the setting mapservice.url names.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchClient;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PoiSearch {

    private final SearchClient client = new SearchClient();
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.city == null || option.keyword == null) {
            throw new IllegalArgumentException("option, city and keyword can not be null");
        }
        client.get("/place/v2/search?output=json&query=" + SearchClient.encode(option.keyword)
                        + "&region=" + SearchClient.encode(option.city)
                        + "&page_num=" + option.pageNum + "&page_size=" + option.pageCapacity,
                new SearchClient.Callback() {
                    @Override
                    public void onResult(JSONObject answer, SearchResult.ERRORNO error) {
                        PoiResult result = new PoiResult(error);
                        if (answer != null) {
                            JSONArray results = answer.optJSONArray("results");
                            result.allPoi = new ArrayList<>();
                            for (int i = 0; results != null && i < results.length(); i++) {
                                JSONObject p = results.optJSONObject(i);
                                PoiInfo info = new PoiInfo();
                                info.name = p.optString("name", null);
                                info.address = p.optString("address", null);
                                info.city = p.optString("city", null);
                                info.phoneNum = p.optString("telephone", null);
                                info.uid = p.optString("uid", null);
                                JSONObject loc = p.optJSONObject("location");
                                if (loc != null) {
                                    info.location = new LatLng(loc.optDouble("lat"), loc.optDouble("lng"));
                                }
                                result.allPoi.add(info);
                            }
                            if (result.allPoi.isEmpty()) {
                                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                            }
                        }
                        if (listener != null) {
                            listener.onGetPoiResult(result);
                        }
                    }
                });
        return true;
    }

    public void destroy() {
        client.destroy();
        listener = null;
    }
}
