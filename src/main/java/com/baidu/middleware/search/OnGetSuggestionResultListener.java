/*
 * Callback that receives the SuggestionResult of a suggestion request.
 */
package com.baidu.middleware.search;

public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}
