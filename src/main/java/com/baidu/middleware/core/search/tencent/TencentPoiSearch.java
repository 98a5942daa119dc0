/*
 * Runs a keyword place search against the Tencent map web service and delivers a PoiResult to the
 * app on the main thread. searchInCity builds a GET URL with packTencentRequestParameter, choosing
 * a circle around the option's coordinate when isAboard is set and a named-city region otherwise,
 * then sends it with AsyncHttpsClient. The HTTP callbacks fill one PoiResult, either by parsing
 * the JSON data array into PoiInfo entries or by translating the failure with HttpStateUtil, and
 * post the listener call through a main-Looper Handler. A listener set only after the response
 * arrives misses that result.
 */
package com.baidu.middleware.core.search.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.http.HttpClient;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.IPoiSearch;
import com.baidu.middleware.core.util.AsyncHttpsClient;
import com.baidu.middleware.core.util.HttpStateUtil;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetPoiSearchResultListener;
import com.baidu.middleware.search.PoiCitySearchOption;
import com.baidu.middleware.search.PoiInfo;
import com.baidu.middleware.search.PoiResult;
import com.baidu.middleware.util.CoordType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class for QQ poi search
 */
public class TencentPoiSearch implements IPoiSearch {
    private static final String URI = "https://apis.map.qq.com/ws/place/v1/search";
    private Context mContext;
    private OnGetPoiSearchResultListener mListener;
    /**
     * Main-Looper handler so listener callbacks run on the UI thread.
     */
    private Handler mHandler;

    public TencentPoiSearch() {
        mHandler = new Handler(Looper.getMainLooper());
        newInstance();
    }

    @Override
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }
        // A new client is created for each search.
        AsyncHttpsClient mClient = new AsyncHttpsClient();
        StringBuilder url = new StringBuilder(URI);
        url.append("?");
        url.append(packTencentRequestParameter(option));
        // One result object shared by both callbacks; parsing or error translation fills it before
        // it is posted.
        final PoiResult result = new PoiResult(ERRORNO.NO_ERROR);
        if (TextUtils.isEmpty(url.toString())) {
            result.setError(ERRORNO.SEARCH_OPTION_ERROR);
            // Returns false without notifying the listener.
            return false;
        }

        mClient.get(url.toString(), new HttpClient.ProtoResultCallback() {

            @Override
            public void onSuccess(String response) {
                // With no listener, parsing is skipped entirely and nothing is delivered.
                if (mListener == null) {
                    return;
                }

                // Parsing happens on the HTTP callback's thread; only the listener call is posted.
                parseTencentResponse(result, response);
                mHandler.post(new Runnable() {
                    public void run() {
                        mListener.onGetPoiResult(result);
                    }
                });
            }
            @Override
            public void onFailed(HttpClient.HttpStateError error) {
                if (mListener == null) {
                    return;
                }
                HttpStateUtil.transMapSDKState(error, result);
                mHandler.post(new Runnable() {
                    public void run() {
                        mListener.onGetPoiResult(result);
                    }
                });
            }
        });
        // True means only that the request was dispatched.
        return true;
    }

    private void parseTencentResponse(PoiResult result, String response) {
        // A missing status gives a server error, a nonzero status is mapped by transBaiduState,
        // and a missing "data" gives RESULT_NOT_FOUND; an empty data array yields an empty list
        // with NO_ERROR.
        try {
            JSONObject resultJson = new JSONObject(response);
            if (!resultJson.has("status")) {
                result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
                return;
            }

            if (resultJson.getInt("status") != 0) {
                HttpStateUtil.transBaiduState(resultJson.getInt("status"), result);
                return;
            }

            if (!resultJson.has("data")) {
                result.setError(ERRORNO.RESULT_NOT_FOUND);
                return;
            }

            JSONArray dataArray = resultJson.getJSONArray("data");
            List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
            // Every field is optional except that a present location must carry both lat and lng,
            // or the JSONException turns the whole result into a server error.
            for (int i = 0; i < dataArray.length(); i++) {
                PoiInfo info = new PoiInfo();
                JSONObject poiInfo = dataArray.getJSONObject(i);
                if (poiInfo.has("title")) {
                    info.setName(poiInfo.getString("title"));
                }

                if (poiInfo.has("id")) {
                    info.setUid(poiInfo.getString("id"));
                }

                if (poiInfo.has("address")) {
                    info.setAddress(poiInfo.getString("address"));
                }

                if (poiInfo.has("tel")) {
                    info.setPhoneNum(poiInfo.getString("tel"));
                }

                if (poiInfo.has("ad_info")) {
                    JSONObject cityInfo = poiInfo.getJSONObject("ad_info");
                    if (cityInfo.has("city")) {
                        info.setCity(cityInfo.getString("city"));
                    }
                }

                if (poiInfo.has("location")) {
                    JSONObject loc = poiInfo.getJSONObject("location");
                    info.setLocation(new LatLng(loc.getDouble("lat"), loc.getDouble("lng")));
                }
                // Tagged GCJ02 even for entries that had no location.
                info.setType(CoordType.GCJ02);
                poiInfos.add(info);
            }
            result.setPoiInfo(poiInfos);
            result.setError(ERRORNO.NO_ERROR);
        } catch (JSONException e) {
            // Entries parsed before the exception are discarded, since setPoiInfo is never
            // reached.
            result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
            return;
        }
    }

    /**
     * Package QQ Map Server POI request parameter.
     * 
     * @param option POI search option
     * @return Parameter string
     */
    private String packTencentRequestParameter(PoiCitySearchOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        StringBuilder parameter = new StringBuilder();
        parameter.append("output=json");
        parameter.append("&");
        parameter.append("language=");
        parameter.append(TencentMapHelper.lang());
        parameter.append("&");
        parameter.append("keyword=");
        // The keyword is URL encoded before it is appended.
        parameter.append(encodeParam(option.mKeyword));
        // This branch reads option.latLng, which must be non-null when isAboard is set.
        if (option.isAboard) {
            parameter.append("&");
            parameter.append("boundary=nearby(");
            parameter.append(option.latLng.latitude);
            parameter.append(",");
            parameter.append(option.latLng.longitude);
            parameter.append(",");
            // Evaluates to 10000, passed as the third value of nearby().
            parameter.append(1000 * 10);
            parameter.append(")");
        } else {
            parameter.append("&");
            parameter.append("boundary=region(");
            // The city name is URL-encoded like the keyword.
            parameter.append(encodeParam(option.mCity));
            parameter.append(",");
            parameter.append(0);
            parameter.append(")");
        }
        parameter.append("&");
        parameter.append("key=");
        parameter.append(TencentMapHelper.getMapKey(mContext));
        return parameter.toString();
    }

    /**
     * Encodes with UTF-8 in URL form, so "coffee shop" becomes "coffee+shop"; null returns null,
     * and if the charset is unsupported the raw value is returned.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void newInstance() {
        // The context is used only to read the map key for requests.
        mContext = MidInitializer.getContext();
    }

    @Override
    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    @Override
    public void destory() {
        // Nothing to do for TencentPoiSearch
    }
}
