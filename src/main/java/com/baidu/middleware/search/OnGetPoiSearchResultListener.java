/*
 * Callback that receives the PoiResult of a place search.
 */
package com.baidu.middleware.search;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);
}
