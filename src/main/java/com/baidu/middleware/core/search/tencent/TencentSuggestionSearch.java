/*
 * Fetches place-name suggestions from the Tencent web suggestion service and hands them to the
 * registered listener on the main thread. requestSuggestion builds the query with
 * packTencentRequestParameter and sends it with AsyncHttpsClient. On success the body is parsed by
 * parseTencentResponse on the callback's own thread before the listener call is posted. On failure
 * the HTTP error is translated into the same result, and with no listener the response is dropped.
 */
package com.baidu.middleware.core.search.tencent;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.http.HttpClient;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.ISuggestionSearch;
import com.baidu.middleware.core.util.AsyncHttpsClient;
import com.baidu.middleware.core.util.HttpStateUtil;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetSuggestionResultListener;
import com.baidu.middleware.search.SuggestionInfo;
import com.baidu.middleware.search.SuggestionResult;
import com.baidu.middleware.search.SuggestionSearchOption;
import com.baidu.middleware.util.CoordType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentSuggestionSearch implements ISuggestionSearch {
    private static final String URI = "https://apis.map.qq.com/ws/place/v1/suggestion";
    /**
     * Read when a response arrives, so it must be set before then.
     */
    private OnGetSuggestionResultListener mListener;
    private Handler mHandler;
    private Context mContext;

    public TencentSuggestionSearch() {
        mHandler = new Handler(Looper.getMainLooper());
        mContext = MidInitializer.getContext();
    }

    @Override
    public void newInstance() {

    }

    /**
     * Throws IllegalArgumentException for a null option; otherwise returns true once the request
     * is issued, and the suggestions arrive later through onGetSuggestionResult.
     */
    @Override
    public boolean requestSuggestion(SuggestionSearchOption mSuggestionSearchOption) {
        if (mSuggestionSearchOption == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        AsyncHttpsClient asyncHttpsClient = new AsyncHttpsClient();
        StringBuilder builder = new StringBuilder(URI);
        builder.append("?").append(packTencentRequestParameter(mSuggestionSearchOption));
        final SuggestionResult result = new SuggestionResult(ERRORNO.NO_ERROR);
        if (TextUtils.isEmpty(builder.toString())) {
            result.setError(ERRORNO.SEARCH_OPTION_ERROR);
            return false;
        }

        asyncHttpsClient.get(builder.toString(), new HttpClient.ProtoResultCallback() {
            @Override
            public void onSuccess(final String value) {
                if (mListener == null) {
                    return;
                }
                // Unlike the route search, parsing happens before posting, so the result is
                // complete before the main-thread runnable reads it.
                parseTencentResponse(result, value);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onGetSuggestionResult(result);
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
                    @Override
                    public void run() {
                        mListener.onGetSuggestionResult(result);
                    }
                });
            }
        });
        return true;
    }

    /**
     * Checks in order: a missing status sets SEARCH_SERVER_INTERNAL_ERROR, a non-zero status is
     * mapped by transBaiduState, and a missing data key sets RESULT_NOT_FOUND. Each check returns
     * at once and leaves the suggestion list unset.
     */
    private void parseTencentResponse(SuggestionResult result, String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            if (!jsonObject.has("status")) {
                result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
                return;
            }

            if (jsonObject.getInt("status") != 0) {
                HttpStateUtil.transBaiduState(jsonObject.getInt("status"), result);
                return;
            }

            if (!jsonObject.has("data")) {
                result.setError(ERRORNO.RESULT_NOT_FOUND);
                return;
            }

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            ArrayList<SuggestionInfo> suggestionInfos = new ArrayList<>();
            // An empty data array yields an empty list with NO_ERROR.
            for (int i = 0; i < jsonArray.length(); i++) {
                SuggestionInfo suggestionInfo = new SuggestionInfo();
                JSONObject jsonObjectData = jsonArray.getJSONObject(i);
                if (jsonObjectData.has("title")) {
                    suggestionInfo.setKey(jsonObjectData.getString("title"));
                }
                if (jsonObjectData.has("id")) {
                    suggestionInfo.setUid(jsonObjectData.getString("id"));
                }
                if (jsonObjectData.has("address")) {
                    suggestionInfo.setAddress(jsonObjectData.getString("address"));
                }
                if (jsonObjectData.has("location")) {
                    JSONObject location = jsonObjectData.getJSONObject("location");
                    // A location lacking lat or lng throws JSONException; because the list is
                    // stored only after the loop, the whole response then gives
                    // SEARCH_SERVER_INTERNAL_ERROR and no suggestions.
                    LatLng latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
                    suggestionInfo.setLocation(latLng);
                }
                // Set on every entry, including entries with no location.
                suggestionInfo.setType(CoordType.GCJ02);
                suggestionInfos.add(suggestionInfo);
            }

            result.setSuggestionInfo(suggestionInfos);
            result.setError(ERRORNO.NO_ERROR);
        } catch (JSONException e) {
            result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        }
    }

    /**
     * Produces a query such as output=json&language=L&keyword=K&oversea=0&region=C&key=M. With
     * isAboard the region part is replaced by location=lat,lng and oversea becomes 1.
     */
    private String packTencentRequestParameter(SuggestionSearchOption mSuggestionSearchOption) {
        if (mSuggestionSearchOption == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        StringBuilder parameters = new StringBuilder();
        parameters.append("output").append("=")
                .append("json").append("&");

        parameters.append("language").append("=")
                .append(TencentMapHelper.lang()).append("&");

        // The keyword and the city are URL encoded before being appended.
        parameters.append("keyword").append("=")
                .append(Uri.encode(mSuggestionSearchOption.mKeyword)).append("&");

        parameters.append("oversea").append("=")
                .append(mSuggestionSearchOption.isAboard ? 1 : 0);
        // When isAboard is true, latLng must be non-null or reading its latitude throws; otherwise
        // the city is sent as the region.
        if (mSuggestionSearchOption.isAboard) {
            parameters.append("&");
            parameters.append("location")
                    .append("=").append(mSuggestionSearchOption.latLng.latitude)
                    .append(",").append(mSuggestionSearchOption.latLng.longitude);
        } else {
            parameters.append("&");
            parameters.append("region").append("=")
                    .append(Uri.encode(mSuggestionSearchOption.mCity));
        }
        parameters.append("&");
        parameters.append("key").append("=")
                .append(TencentMapHelper.getMapKey(mContext));
        return parameters.toString();
    }

    /**
     * Replaces any earlier listener; the one held when a response arrives receives it.
     */
    @Override
    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    @Override
    public void destory() {

    }
}
