// Stand-in for the Baidu map SDK, which no registry serves: its searches ask the map web service that the setting mapservice.url names.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchClient;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class SuggestionSearch {

    private final SearchClient client = new SearchClient();
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || option.keyword == null || option.city == null) {
            throw new IllegalArgumentException("option, keyword and city can not be null");
        }
        client.get("/place/v2/suggestion?output=json&query=" + SearchClient.encode(option.keyword)
                + "&region=" + SearchClient.encode(option.city), new SearchClient.Callback() {
            @Override
            public void onResult(JSONObject answer, SearchResult.ERRORNO error) {
                SuggestionResult result = new SuggestionResult(error);
                if (answer != null) {
                    JSONArray list = answer.optJSONArray("result");
                    result.allSuggestions = new ArrayList<>();
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject s = list.optJSONObject(i);
                        SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                        info.key = s.optString("name", null);
                        info.city = s.optString("city", null);
                        info.district = s.optString("district", null);
                        info.uid = s.optString("uid", null);
                        JSONObject loc = s.optJSONObject("location");
                        if (loc != null) {
                            info.pt = new LatLng(loc.optDouble("lat"), loc.optDouble("lng"));
                        }
                        result.allSuggestions.add(info);
                    }
                }
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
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
