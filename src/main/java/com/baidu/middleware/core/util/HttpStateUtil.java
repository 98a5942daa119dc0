/*
 * Maps error states from the Baidu SDK, the Baidu web API and the Google web API onto the
 * middleware ERRORNO codes. Each method writes its result into the given search result by calling
 * setError. That argument, and any enum argument, must be non-null because a switch on null
 * throws. Codes with no explicit case mostly fall back to RESULT_NOT_FOUND or
 * SEARCH_SERVER_INTERNAL_ERROR.
 */
package com.baidu.middleware.core.util;

import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.middleware.core.search.BaseSearchResult;
import com.baidu.middleware.search.ERRORNO;

/**
 * 将百度地图网络错误码转换成通用的地图错误码
 *
 */

public class HttpStateUtil {

    /**
     * 转换成通用的地图网络错误码
     *
     * @param httpStateError
     * @param midSearchResult 通用的地图搜索结果
     */
    public static void transMapSDKState(HttpClient.HttpStateError httpStateError, BaseSearchResult midSearchResult) {
        // Only INNER_ERROR and NETWORK_ERROR are mapped; any other state leaves the result's error
        // as it was.
        switch (httpStateError) {
            case INNER_ERROR:
                midSearchResult.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
                break;
            case NETWORK_ERROR:
                midSearchResult.setError(ERRORNO.NETWORK_ERROR);
                break;
            default:
                break;
        }
    }

    /**
     * 转换成通用的地图错误码
     *
     * @param errornoError
     * @param midSearchResult
     */
    public static void transMapSDKState(SearchResult.ERRORNO errornoError, BaseSearchResult midSearchResult) {
        switch (errornoError) {
            case NO_ERROR:
                midSearchResult.setError(ERRORNO.NO_ERROR);
                break;
            case NETWORK_ERROR:
                midSearchResult.setError(ERRORNO.NETWORK_ERROR);
                break;
            case NETWORK_TIME_OUT:
                midSearchResult.setError(ERRORNO.NETWORK_TIME_OUT);
                break;
            case RESULT_NOT_FOUND:
                midSearchResult.setError(ERRORNO.RESULT_NOT_FOUND);
                break;
            case PERMISSION_UNFINISHED:
                midSearchResult.setError(ERRORNO.PERMISSION_UNFINISHED);
                break;
            case SEARCH_OPTION_ERROR:
                midSearchResult.setError(ERRORNO.SEARCH_OPTION_ERROR);
                break;
            case KEY_ERROR:
                midSearchResult.setError(ERRORNO.KEY_ERROR);
                break;
            case SEARCH_SERVER_INTERNAL_ERROR:
                midSearchResult.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
                break;

            // Any SDK code with no case above, including ones added to the SDK later, is reported
            // as RESULT_NOT_FOUND.
            default:
                midSearchResult.setError(ERRORNO.RESULT_NOT_FOUND);
                break;
        }
    }

    /**
     * Matches Google status strings exactly and case-sensitively; any other value, including null,
     * falls to SEARCH_SERVER_INTERNAL_ERROR.
     */
    public static void transGoogleState(String googleState, BaseSearchResult searchResult) {
        if ("REQUEST_DENIED".equals(googleState)) {
            searchResult.setError(ERRORNO.KEY_ERROR);
        } else if ("NOT_FOUND".equals(googleState) || "ZERO_RESULTS".equals(googleState)) {
            searchResult.setError(ERRORNO.RESULT_NOT_FOUND);
        } else if ("INVALID_REQUEST".equals(googleState)) {
            searchResult.setError(ERRORNO.SEARCH_OPTION_ERROR);
        } else {
            searchResult.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        }

    }

    /**
     * Baidu web return codes map as: 0 gives NO_ERROR; 101 to 299 give KEY_ERROR (e.g. 200); 1
     * gives SEARCH_SERVER_INTERNAL_ERROR. Everything else, such as 2, 100 or 300, gives
     * RESULT_NOT_FOUND. The cases do not overlap, so their order does not change the result.
     */
    public static void transBaiduState(int retCode, BaseSearchResult searchResult) {
        if (retCode == 0) {
            searchResult.setError(ERRORNO.NO_ERROR);
            return;
        }

        if (retCode > 100 && retCode < 300) {
            searchResult.setError(ERRORNO.KEY_ERROR);
            return;
        }

        if (1 == retCode) {
            searchResult.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
            return;
        }

        searchResult.setError(ERRORNO.RESULT_NOT_FOUND);

    }
}
