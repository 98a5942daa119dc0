/*
 * Wraps one ISuggestionSearch that newInstance picks once, from GeoRange.inCHINA(). The listener,
 * each request and destroy are forwarded to it unchanged.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.GeoRange;
import com.baidu.middleware.core.adapter.search.ISuggestionSearch;
import com.baidu.middleware.core.search.baidu.BaiduSuggestionSearch;
import com.baidu.middleware.core.search.google.GoogleSuggestionSearch;

/**
 * The search that callers use: in China it runs over the Baidu SDK, abroad over Google's service.
 */
public class SuggestionSearch {

    private final ISuggestionSearch search;

    /**
     * Private, so the backend can only be chosen through newInstance.
     */
    private SuggestionSearch(ISuggestionSearch search) {
        this.search = search;
    }

    public static SuggestionSearch newInstance() {
        // The region is read only when the instance is made. A later change of region keeps the
        // backend already chosen, so callers need a new instance to switch.
        return new SuggestionSearch(GeoRange.inCHINA() ? new BaiduSuggestionSearch() : new GoogleSuggestionSearch());
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        search.setOnGetSuggestionResultListener(listener);
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        return search.requestSuggestion(option);
    }

    public void destroy() {
        search.destory();
    }
}
