/*
 * Requests walking and driving routes from the Tencent web direction service and delivers each
 * answer to one registered listener on the main thread. A search builds its query with
 * packRequestParameters, sends it through AsyncHttpsClient, and on success posts a runnable that
 * parses the JSON with the matching parse method before calling the listener. On failure the HTTP
 * error is translated into the result before posting. Every request reads the shared mListener
 * when its response arrives, so a listener must be set beforehand or the response is dropped.
 */
package com.baidu.middleware.core.search.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.http.HttpClient;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.IRouteSearch;
import com.baidu.middleware.core.util.AsyncHttpsClient;
import com.baidu.middleware.core.util.HttpStateUtil;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.search.DrivingRouteResult;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetRoutePlanResultListener;
import com.baidu.middleware.search.WalkingRouteResult;
import com.baidu.middleware.util.CoordType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TencentRoutePlanSearch implements IRouteSearch<TencentRoutePlanSearch> {
    /**
     * The search type path, then "?" and the packed parameters, are appended to this base address
     * to form the request URL.
     */
    private static final String URI = "https://apis.map.qq.com/ws/direction/v1/";
    private static final String DRIVING = "driving/";
    private static final String WALKING = "walking/";
    /**
     * Shared by all requests of this instance; read only when a response arrives, not when the
     * search starts.
     */
    private OnGetRoutePlanResultListener mListener;
    /**
     * Bound to the main looper so listener calls run on the main thread whatever thread the HTTP
     * callback uses.
     */
    private Handler mHandler;
    /**
     * Read only to look up the map key for each request.
     */
    private Context mContext;

    public TencentRoutePlanSearch() {
        mHandler = new Handler(Looper.getMainLooper());
        mContext = MidInitializer.getContext();
    }

    /**
     * Returns a fresh searcher with its own handler and no listener, so a listener set here does
     * not carry over.
     */
    @Override
    public TencentRoutePlanSearch newInstance() {
        return new TencentRoutePlanSearch();
    }

    /**
     * Returns true once the request is issued, not when a route is found; the route or error
     * arrives later through onGetWalkingRouteResult. Null endpoints make packRequestParameters
     * throw IllegalArgumentException before anything is sent, and the empty policy leaves the
     * policy parameter out.
     */
    @Override
    public boolean walkingSearch(LatLng fromLatLng, LatLng toLatLng) {
        AsyncHttpsClient asyncHttpsClient = new AsyncHttpsClient();
        StringBuilder builder = new StringBuilder(URI).append(WALKING);
        MidInitializer.getCoordType();

        builder.append("?").append(packRequestParameters(fromLatLng, toLatLng, ""));
        // Created before the request and captured by both callbacks, so errors written into it
        // reach the listener on the same instance.
        final WalkingRouteResult result = new WalkingRouteResult(ERRORNO.NO_ERROR);
        if (TextUtils.isEmpty(builder.toString())) {
            result.setError(ERRORNO.SEARCH_OPTION_ERROR);
            return false;
        }

        asyncHttpsClient.get(builder.toString(), new HttpClient.ProtoResultCallback() {
            @Override
            public void onSuccess(final String value) {
                // With no listener registered the response is discarded without being parsed.
                if (mListener == null) {
                    return;
                }
                // Parsing happens inside the runnable, so it runs on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches deliver the result; on a failed parse the parse method has
                        // set any error, and only a successful parse marks the coordinates GCJ02.
                        if (parseWalkResponse(result, value)) {
                            result.setType(CoordType.GCJ02);
                            mListener.onGetWalkingRouteResult(result);
                        } else {
                            mListener.onGetWalkingRouteResult(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(HttpClient.HttpStateError error) {
                if (mListener == null) {
                    return;
                }
                // The error code is written before posting, so the runnable only reads the result.
                HttpStateUtil.transMapSDKState(error, result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onGetWalkingRouteResult(result);
                    }
                });
            }
        });
        return true;
    }

    /**
     * Same flow as walkingSearch, but asks for the LEAST_TIME,REAL_TRAFFIC policy and reports
     * through onGetDrivingRouteResult.
     */
    @Override
    public boolean drivingSearch(LatLng fromLatLng, LatLng toLatLng) {
        AsyncHttpsClient asyncHttpsClient = new AsyncHttpsClient();
        StringBuilder builder = new StringBuilder(URI).append(DRIVING);
        MidInitializer.getCoordType();

        builder.append("?").append(packRequestParameters(fromLatLng, toLatLng, "LEAST_TIME,REAL_TRAFFIC"));
        final DrivingRouteResult result = new DrivingRouteResult(ERRORNO.NO_ERROR);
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

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // As with walking, the result goes out either way and is marked GCJ02 only
                        // after a successful parse.
                        if (parseDriverResponse(result, value)) {
                            result.setType(CoordType.GCJ02);
                            mListener.onGetDrivingRouteResult(result);
                        } else {
                            mListener.onGetDrivingRouteResult(result);
                        }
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
                        mListener.onGetDrivingRouteResult(result);
                    }
                });
            }
        });
        return true;
    }

    /**
     * Replaces any earlier listener; whichever listener is held when a response arrives receives
     * it.
     */
    @Override
    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    /**
     * Returns true when the status is 0 and at least one route exists, reading only the first
     * route. A non-zero status is mapped by transBaiduState, a missing routes key gives
     * RESULT_NOT_FOUND, an empty routes array returns false and leaves the error code as it was,
     * and any exception (bad JSON, missing result object, empty polyline) sets
     * SEARCH_SERVER_INTERNAL_ERROR.
     */
    private boolean parseWalkResponse(WalkingRouteResult result, String value) {
        try {
            JSONObject jsonObj = new JSONObject(value);
            if (jsonObj.getInt("status") != 0) {
                HttpStateUtil.transBaiduState(jsonObj.getInt("status"), result);
                return false;
            }

            final int duration2Hours = 60;
            JSONObject resultObj = jsonObj.getJSONObject("result");
            if (!resultObj.has("routes")) {
                result.setError(ERRORNO.RESULT_NOT_FOUND);
                return false;
            }
            if (resultObj.has("routes")) {
                JSONArray routes = resultObj.getJSONArray("routes");
                if (routes.length() < 1) {
                    return false;
                } else {
                    JSONObject firstRoute = routes.getJSONObject(0);
                    if (firstRoute.has("duration")) {
                        // The raw duration is multiplied by 60, so 25 is stored as 1500.
                        result.setDuration(firstRoute.getInt("duration") * duration2Hours);
                    }
                    if (firstRoute.has("distance")) {
                        result.setDistance(firstRoute.getInt("distance"));
                    }
                    if (firstRoute.has("polyline")) {
                        JSONArray jsonArray = firstRoute.getJSONArray("polyline");
                        // Copied into a double array so the deltas can be decoded in place.
                        double[] doubleValue = new double[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            doubleValue[i] = jsonArray.getDouble(i);
                        }

                        final int degreeOfPrecision = 1000000;
                        // 数据解压(前二个元素是起点的经纬度, 后面每两个元素是基于前面的增量)
                        for (int i = 2; i < doubleValue.length; i++) {
                            // Each value adds its scaled delta to the already decoded value two
                            // places back, the same coordinate of the previous point. Example:
                            // [39.9, 116.3, 1000, -500] becomes [39.9, 116.3, 39.901, 116.2995].
                            doubleValue[i] = doubleValue[i - 2] + doubleValue[i] / degreeOfPrecision;
                        }

                        final int valuesPerPoint = 2;
                        List<LatLng> latLngs = new ArrayList<>();
                        // Values are paired as latitude then longitude; integer division drops a
                        // trailing unpaired value.
                        for (int i = 0; i < doubleValue.length / valuesPerPoint; i++) {
                            latLngs.add(new LatLng(doubleValue[i * valuesPerPoint], doubleValue[i * valuesPerPoint + 1]));
                        }
                        result.setPaths(latLngs);
                        // An empty polyline makes get(0) throw, which the catch below turns into
                        // SEARCH_SERVER_INTERNAL_ERROR and a false return.
                        result.setStartPos(latLngs.get(0));
                        result.setTargetPos(latLngs.get(latLngs.size() - 1));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        }
        return false;
    }

    /**
     * Parses a driving response with the same status checks, first-route selection, duration
     * scaling and polyline decoding as parseWalkResponse, writing into a DrivingRouteResult.
     */
    private boolean parseDriverResponse(DrivingRouteResult result, String value) {
        try {
            JSONObject jsonObj = new JSONObject(value);
            if (jsonObj.getInt("status") != 0) {
                HttpStateUtil.transBaiduState(jsonObj.getInt("status"), result);
                return false;
            }

            final int duration2Hours = 60;
            JSONObject resultObj = jsonObj.getJSONObject("result");
            if (!resultObj.has("routes")) {
                result.setError(ERRORNO.RESULT_NOT_FOUND);
                return false;
            }
            if (resultObj.has("routes")) {
                JSONArray routes = resultObj.getJSONArray("routes");
                if (routes.length() < 1) {
                    return false;
                } else {
                    JSONObject firstRoute = routes.getJSONObject(0);
                    if (firstRoute.has("duration")) {
                        result.setDuration(firstRoute.getInt("duration") * duration2Hours);
                    }
                    if (firstRoute.has("distance")) {
                        result.setDistance(firstRoute.getInt("distance"));
                    }
                    if (firstRoute.has("polyline")) {
                        JSONArray jsonArray = firstRoute.getJSONArray("polyline");
                        double[] doubleValue = new double[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            doubleValue[i] = jsonArray.getDouble(i);
                        }

                        final int degreeOfPrecision = 1000000;
                        // 数据解压(前二个元素是起点的经纬度, 后面每两个元素是基于前面的增量)
                        for (int i = 2; i < doubleValue.length; i++) {
                            // Same in-place delta decoding: each value builds on the decoded value
                            // two positions earlier, divided by one million.
                            doubleValue[i] = doubleValue[i - 2] + doubleValue[i] / degreeOfPrecision;
                        }

                        final int valuesPerPoint = 2;
                        List<LatLng> latLngs = new ArrayList<>();
                        for (int i = 0; i < doubleValue.length / valuesPerPoint; i++) {
                            latLngs.add(new LatLng(doubleValue[i * valuesPerPoint], doubleValue[i * valuesPerPoint + 1]));
                        }
                        result.setPaths(latLngs);
                        result.setStartPos(latLngs.get(0));
                        result.setTargetPos(latLngs.get(latLngs.size() - 1));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        }
        return false;
    }

    /**
     * Builds a query such as from=39.9,116.3&to=40.0,116.4&key=K&language=L, adding &policy=P only
     * for a non-empty policy. Throws IllegalArgumentException if either point is null.
     */
    private String packRequestParameters(LatLng from, LatLng to, String policy) {
        if (from == null || to == null) {
            throw new IllegalArgumentException("start or end point can not be null");
        }

        StringBuilder parameter = new StringBuilder();
        parameter.append("from").append("=")
                .append(from.latitude).append(",").append(from.longitude).append("&");

        parameter.append("to").append("=")
                .append(to.latitude).append(",").append(to.longitude).append("&");

        parameter.append("key").append("=")
                .append(TencentMapHelper.getMapKey(mContext)).append("&");

        parameter.append("language").append("=")
                .append(TencentMapHelper.lang());
        // Walking passes an empty string here, so only driving requests carry a policy.
        if (!TextUtils.isEmpty(policy)) {
            parameter.append("&");
            parameter.append("policy").append("=").append(policy);
        }
        return parameter.toString();
    }

    @Override
    public void destroy() {

    }
}
