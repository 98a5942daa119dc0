/*
 * Performs reverse geocoding against the Tencent map web service and reports the result to the app
 * on the main thread. reverseGeoCode builds a GET URL from the option's coordinate, the language
 * and map key from TencentMapHelper, and sends it with AsyncHttpsClient. The HTTP callback fills
 * one ReGeoCodeResult created before the request, either by parsing JSON in parseTencentResponse
 * or by translating the HTTP failure with HttpStateUtil, then posts the listener call through a
 * Handler on the main Looper. A listener must be set by the time the response arrives, or the
 * result is dropped.
 */
package com.baidu.middleware.core.search.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.http.HttpClient;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.IGeoCoder;
import com.baidu.middleware.core.util.AsyncHttpsClient;
import com.baidu.middleware.core.util.HttpStateUtil;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetGeocodeResultListener;
import com.baidu.middleware.search.ReGeoCodeResult;
import com.baidu.middleware.search.ReGeocodeOption;
import com.baidu.middleware.util.CoordType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class for QQ geo coder
 */
public class QQGeoCoder implements IGeoCoder {

    private static final String URI = "https://apis.map.qq.com/ws/geocoder/v1";

    /**
     * Bound to the main Looper so the listener always runs on the UI thread, whatever thread the
     * HTTP callback uses.
     */
    private Handler mHandler;

    private Context mContext;

    private OnGetGeocodeResultListener mListener;

    public QQGeoCoder() {
        mHandler = new Handler(Looper.getMainLooper());
        newInstance();
    }

    @Override
    public void newInstance() {
        // The context is used only to read the map key when building request parameters.
        mContext = MidInitializer.getContext();
    }

    @Override
    public void setOnGetGeoCodeResultListener(OnGetGeocodeResultListener listener) {
        mListener = listener;
    }

    @Override
    public boolean reverseGeoCode(ReGeocodeOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        return reverseGeoCodeTencent(option);
    }

    /**
     * Send reverse geo-code request to QQ map server, and then call the callback function to return REGEO result back to
     * app.
     * 
     * @param option Reverse geo-code option
     * @return Send request successful or not
     */
    private boolean reverseGeoCodeTencent(ReGeocodeOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        // A new client is created for each request.
        AsyncHttpsClient mClient = new AsyncHttpsClient();
        StringBuilder url = new StringBuilder(URI);
        url.append("?");
        url.append(packTencentRequestParameter(option));
        // Starts as NO_ERROR and is shared by both callbacks, which overwrite its fields with the
        // parsed data or the translated error.
        final ReGeoCodeResult result = new ReGeoCodeResult(ERRORNO.NO_ERROR);
        if (TextUtils.isEmpty(url.toString())) {
            result.setError(ERRORNO.SEARCH_OPTION_ERROR);
            // Returns false without notifying the listener.
            return false;
        }

        mClient.get(url.toString(), new HttpClient.ProtoResultCallback() {

            @Override
            public void onSuccess(String response) {
                // The listener is checked when the response arrives, not when the request is sent.
                if (mListener == null) {
                    return;
                }
                // Parsing runs on the HTTP callback's thread; only the listener call is posted to
                // the main thread.
                parseTencentResponse(result, response);
                mHandler.post(new Runnable() {
                    public void run() {
                        mListener.onGetReverseGeoCodeResult(result);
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
                        mListener.onGetReverseGeoCodeResult(result);
                    }
                });
            }

        });
        // True means only that the request was handed to the client.
        return true;
    }

    /**
     * Package QQ Map Server REG-EO request parameter.
     * 
     * @param option Reverse geo-code option
     * @return Parameter string
     */
    private String packTencentRequestParameter(ReGeocodeOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        LatLng latlng = option.getLatLng();
        if (latlng == null) {
            throw new IllegalArgumentException("latLng can not be null");
        }

        StringBuilder parameter = new StringBuilder("output=json");
        parameter.append("&");
        parameter.append("language=");
        parameter.append(TencentMapHelper.lang());
        parameter.append("&");
        parameter.append("location=");
        parameter.append(latlng.latitude);
        parameter.append(",");
        parameter.append(latlng.longitude);
        parameter.append("&");
        parameter.append("key=");
        parameter.append(TencentMapHelper.getMapKey(mContext));

        return parameter.toString();
    }

    /**
     * Parse QQ Map Server REG-EO return result.
     * 
     * @param result REG-EO result
     * @param response Return string
     */
    private void parseTencentResponse(ReGeoCodeResult result, String response) {
        // A missing status becomes a server error, a nonzero status is mapped by
        // HttpStateUtil.transBaiduState, and only status 0 goes on to read fields; a missing or
        // mistyped "result" ends in the catch below.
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

            JSONObject resultInfo = resultJson.getJSONObject("result");
            // Fields absent from the response are left at the result's defaults.
            if (resultInfo.has("location")) {
                JSONObject location = resultInfo.getJSONObject("location");
                result.setLocation(new LatLng(location.getDouble("lat"), location.getDouble("lng")));
            }
            if (resultInfo.has("address")) {
                result.setAddress(resultInfo.getString("address"));
            }

            if (resultInfo.has("ad_info")) {
                JSONObject adInfo = resultInfo.getJSONObject("ad_info");
                // The same adcode fills both the city code and the ad code; if ad_info has no
                // adcode both become 0, and if ad_info is absent neither is set.
                if (adInfo.has("adcode")) {
                    result.setCitycode(adInfo.getInt("adcode"));
                    result.setAdCode(adInfo.getInt("adcode"));
                } else {
                    result.setCitycode(0);
                    result.setAdCode(0);
                }
            }

            ReGeoCodeResult.AddressComponent comp = new ReGeoCodeResult.AddressComponent();
            // With no address_component, an empty component is stored and the method returns
            // before the coordinate type is set.
            if (!resultInfo.has("address_component")) {
                result.setAddressDetail(comp);
                return;
            }

            JSONObject detail = resultInfo.getJSONObject("address_component");
            // nation maps to countryName, ad_level_1 to province and ad_level_2 to city.
            if (detail.has("nation")) {
                comp.countryName = detail.getString("nation");
            }

            if (detail.has("ad_level_1")) {
                comp.province = detail.getString("ad_level_1");
            }

            if (detail.has("ad_level_2")) {
                comp.city = detail.getString("ad_level_2");
            }

            if (detail.has("street")) {
                comp.street = detail.getString("street");
            }
            result.setAddressDetail(comp);
            // Tencent coordinates are tagged GCJ02, on this path only.
            result.setCoordType(CoordType.GCJ02);
        } catch (JSONException e) {
            // Fields parsed before the exception stay set, but the error code marks the whole
            // result as a server error.
            result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
            return;
        }
    }

    @Override
    public void destroy() {
        // Nothing to do for QQGeoCoder
    }
}
