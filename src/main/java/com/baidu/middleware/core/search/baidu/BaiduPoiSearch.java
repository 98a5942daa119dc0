/*
 * Wraps the map SDK's POI search behind the middleware IPoiSearch interface for keyword searches
 * inside one city. searchInCity copies city and keyword into an SDK option, registers a callback
 * on the held PoiSearch and starts the search; the callback turns the SDK answer into a middleware
 * PoiResult for the listener set by setOnGetPoiSearchResultListener. The SDK object lives from
 * newInstance (called by the constructor) until destory, and searching after destory without
 * another newInstance throws.
 */
package com.baidu.middleware.core.search.baidu;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.IPoiSearch;
import com.baidu.middleware.core.util.HttpStateUtil;
import com.baidu.middleware.core.util.WLog;
import com.baidu.middleware.core.util.baidu.BaiduLatLngUtil;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetPoiSearchResultListener;
import com.baidu.middleware.search.PoiCitySearchOption;
import com.baidu.middleware.search.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class BaiduPoiSearch implements IPoiSearch {

    private static final String TAG = "BaiduPoiSearch";

    /**
     * Null only after destory; newInstance fills it again.
     */
    private PoiSearch mSdkPoiSearch;
    private OnGetPoiSearchResultListener mListener;

    public BaiduPoiSearch() {
        newInstance();
    }

    /**
     * Creates the SDK object only when none is held, so repeated calls reuse the same one.
     */
    public void newInstance() {
        if (mSdkPoiSearch == null) {
            mSdkPoiSearch = PoiSearch.newInstance();
        }
    }

    /**
     * Throws IllegalArgumentException for a null option and NullPointerException when no SDK
     * object is held; otherwise starts the search and returns true, with results delivered later.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        if (mSdkPoiSearch == null) {
            throw new NullPointerException("must call newInstance at first");
        }

        com.baidu.mapapi.search.poi.PoiCitySearchOption l_option =
            new com.baidu.mapapi.search.poi.PoiCitySearchOption();
        l_option.city(option.mCity);
        l_option.keyword(option.mKeyword);

        // Registered per call before searching; only plain POI results are handled, detail and
        // indoor callbacks do nothing.
        mSdkPoiSearch.setOnGetPoiSearchResultListener(new com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener() {
            public void onGetPoiResult(PoiResult baiduPoiResult) {
                if (mListener == null) {
                    WLog.d(TAG, "OnGetPoiSearchResultListener is null");
                    return;
                }

                final com.baidu.middleware.search.PoiResult midWarePoiResult = new
                    com.baidu.middleware.search.PoiResult(ERRORNO.NO_ERROR);

                // A null SDK answer reaches the listener as an empty result with NO_ERROR.
                if (baiduPoiResult == null) {
                    mListener.onGetPoiResult(midWarePoiResult);
                    return;
                }

                // Other SDK codes go through HttpStateUtil.transMapSDKState and are delivered with
                // no POI list.
                if (SearchResult.ERRORNO.NO_ERROR != baiduPoiResult.error) {
                    WLog.d(TAG, String.valueOf(baiduPoiResult.error));
                    HttpStateUtil.transMapSDKState(baiduPoiResult.error, midWarePoiResult);
                    mListener.onGetPoiResult(midWarePoiResult);
                    return;
                }

                List<com.baidu.middleware.search.PoiInfo> infos = new ArrayList<com.baidu.middleware.search.PoiInfo>();

                List<com.baidu.mapapi.search.core.PoiInfo> sdkPoiInfos = baiduPoiResult.getAllPoi();

                // A null list becomes RESULT_NOT_FOUND, while an empty list is delivered as
                // NO_ERROR with zero entries.
                if (sdkPoiInfos == null) {
                    midWarePoiResult.setError(ERRORNO.RESULT_NOT_FOUND);
                    mListener.onGetPoiResult(midWarePoiResult);
                    return;
                }

                // One middleware PoiInfo per SDK entry, in the same order; location and the
                // MidInitializer coordinate type are set only for entries that carry a location.
                for (com.baidu.mapapi.search.core.PoiInfo info : sdkPoiInfos) {
                    PoiInfo p = new PoiInfo();
                    p.setAddress(info.address);
                    if (info.location != null) {
                        p.setLocation(BaiduLatLngUtil.transFromBaidu(info.location));
                        p.setType(MidInitializer.getCoordType());
                    }
                    p.setCity(info.city);
                    p.setPhoneNum(info.phoneNum);
                    p.setUid(info.uid);
                    p.setName(info.name);
                    p.setAttribution("");
                    infos.add(p);
                }
                midWarePoiResult.setPoiInfo(infos);

                if (mListener != null) {
                    mListener.onGetPoiResult(midWarePoiResult);
                }
            }

            public void onGetPoiDetailResult(PoiDetailResult result) {
            }

            public void onGetPoiDetailResult(PoiDetailSearchResult result) {
            }

            public void onGetPoiIndoorResult(PoiIndoorResult result) {
            }
        });

        mSdkPoiSearch.searchInCity(l_option);
        return true;
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /**
     * Destroys the SDK object and clears the field, which makes searchInCity throw until
     * newInstance runs again.
     */
    public void destory() {
        if (mSdkPoiSearch != null) {
            mSdkPoiSearch.destroy();
            mSdkPoiSearch = null;
        }
    }
}
