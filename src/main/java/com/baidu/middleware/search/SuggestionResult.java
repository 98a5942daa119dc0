/*
 * Passes the error code to the base result and keeps the suggestion list separately. The list is
 * held by reference and is null until setSuggestionInfo is called.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.core.search.BaseSearchResult;

import java.util.List;

public class SuggestionResult extends BaseSearchResult {

    private List<SuggestionInfo> suggestionInfo;

    public SuggestionResult(ERRORNO error) {
        super(error);
    }

    public List<SuggestionInfo> getSuggestionInfo() {
        return suggestionInfo;
    }

    public void setSuggestionInfo(List<SuggestionInfo> suggestionInfo) {
        this.suggestionInfo = suggestionInfo;
    }
}
