/*
 * Plans walking and driving routes with the Google Directions web service over HTTPS and reports
 * the first leg of the first route to one listener. Each search builds a query string with
 * packRequestParameters and sends it with AsyncHttpsClient. The callback is wrapped by
 * onMainThread so the listener runs on the main thread. The JSON reply is parsed into a
 * WalkingRouteResult or DrivingRouteResult: a status other than OK becomes an error code, and a
 * successful parse fills duration, distance, endpoints and a path built from the step points. A
 * null endpoint, or a non-null coordinate type other than WGS84, throws before any request is
 * sent.
 */
package com.baidu.middleware.core.search.google;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.http.HttpClient;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.IRouteSearch;
import com.baidu.middleware.core.util.AppcliationKeyUtil;
import com.baidu.middleware.core.util.AsyncHttpsClient;
import com.baidu.middleware.core.util.HttpStateUtil;
import com.baidu.middleware.core.util.WLog;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.search.DrivingRouteResult;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetRoutePlanResultListener;
import com.baidu.middleware.search.WalkingRouteResult;
import com.baidu.middleware.util.CoordType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleRoutePlanSearch implements IRouteSearch<GoogleRoutePlanSearch>{

	/**
	 * Base endpoint; the query string from packRequestParameters is appended after a "?".
	 */
	private static final String URI = "https://maps.googleapis.com/maps/api/directions/json";

	private static final String WALKING = "walking";

	private static final String DRIVING = "driving";

	@SuppressWarnings("unused")
	private static final String TRANSIT = "transit";

	@SuppressWarnings("unused")
	private static final String BICYCLING = "bicycling";

	private static final String TAG = GoogleRoutePlanSearch.class.getSimpleName();

	/**
	 * Read on the main thread when a reply arrives; if it is null then, the reply is logged and
	 * dropped.
	 */
	private OnGetRoutePlanResultListener mListener;

	private Context mContext;

	private Handler mHandler;

	public GoogleRoutePlanSearch() {
		mContext = MidInitializer.getContext();
		// Results are handed to the listener on the main thread, as the other searches do.
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public GoogleRoutePlanSearch newInstance() {
		return new GoogleRoutePlanSearch();
	}

	@Override
	public boolean walkingSearch(final LatLng start, final LatLng end) {
		AsyncHttpsClient mClient = new AsyncHttpsClient();
		StringBuilder sb = new StringBuilder(URI);
		// Global coordinate type; anything but WGS84 or null makes packRequestParameters throw
		// IllegalArgumentException, as null endpoints do, so this method throws instead of
		// returning false.
		CoordType type = MidInitializer.getCoordType();
		sb.append("?");
		sb.append(packWalkRequestParameter(start, end, type));
		// Created before the request and filled in by the parser or by HttpStateUtil; this same
		// object reaches the listener on every path.
		final WalkingRouteResult result = new WalkingRouteResult(ERRORNO.NO_ERROR);
		if (TextUtils.isEmpty(sb.toString())) {
			result.setError(ERRORNO.SEARCH_OPTION_ERROR);
			return false;
		}
		HttpClient.ProtoResultCallback callback = new HttpClient.ProtoResultCallback() {

			@Override
			public void onSuccess(String response) {
				if (mListener == null) {
					WLog.d(TAG, "OnGetRoutePlanResultListener is null");
					return;
				}
				// When the parse succeeds the result is also marked WGS84; when it fails the
				// result carries whatever error the parser set and is delivered unchanged.
				if (parseWalkResponse(result, response)) {
					result.setType(CoordType.WGS84);
					mListener.onGetWalkingRouteResult(result);
				} else {
					mListener.onGetWalkingRouteResult(result);
				}
			}

			@Override
			public void onFailed(HttpClient.HttpStateError error) {
				if (mListener == null) {
					WLog.d(TAG, "OnGetRoutePlanResultListener is null");
					return;
				}
				// Copies the HTTP failure state into the result's error before delivery.
				HttpStateUtil.transMapSDKState(error, result);
				mListener.onGetWalkingRouteResult(result);
			}
		};
		// Returns true once the request is handed to the client; the outcome arrives only through
		// the listener.
		mClient.get(sb.toString(), onMainThread(callback));
		return true;
	}

	// The HTTP client answers on its worker thread; this passes the answer on to the main thread.
	private HttpClient.ProtoResultCallback onMainThread(final HttpClient.ProtoResultCallback callback) {
		return new HttpClient.ProtoResultCallback() {

			@Override
			public void onSuccess(final String response) {
				// Both replies are reposted unchanged, so the wrapped callback receives what the
				// client delivered, after any work already queued on the main looper.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(response);
					}
				});
			}

			@Override
			public void onFailed(final HttpClient.HttpStateError error) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailed(error);
					}
				});
			}
		};
	}

	@Override
	public boolean drivingSearch(final LatLng start, final LatLng end) {
		// Same flow as walkingSearch, with mode set to driving, including the exceptions thrown
		// for bad input.
		AsyncHttpsClient mClient = new AsyncHttpsClient();
		StringBuilder sb = new StringBuilder(URI);
		CoordType type = MidInitializer.getCoordType();
		sb.append("?");
		sb.append(packDrivingRequestParameter(start, end, type));
		final DrivingRouteResult result = new DrivingRouteResult(ERRORNO.NO_ERROR);
		if (TextUtils.isEmpty(sb.toString())) {
			result.setError(ERRORNO.SEARCH_OPTION_ERROR);
			return false;
		}
		HttpClient.ProtoResultCallback callback = new HttpClient.ProtoResultCallback() {

			@Override
			public void onSuccess(String response) {
				if (mListener == null) {
					WLog.d(TAG, "OnGetRoutePlanResultListener is null");
					return;
				}
				// Same contract as the walking parse: true adds the WGS84 type, false delivers the
				// error the parser set.
				if (parseDrivingResponse(result, response)) {
					result.setType(CoordType.WGS84);
					mListener.onGetDrivingRouteResult(result);
				} else {
					mListener.onGetDrivingRouteResult(result);
				}
			}

			@Override
			public void onFailed(HttpClient.HttpStateError error) {
				if (mListener == null) {
					WLog.d(TAG, "OnGetRoutePlanResultListener is null");
					return;
				}
				HttpStateUtil.transMapSDKState(error, result);
				mListener.onGetDrivingRouteResult(result);
			}

		};
		mClient.get(sb.toString(), onMainThread(callback));
		return true;
	}

	@Override
	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	/**
	 * 解析步行结果
	 */
	private boolean parseWalkResponse(WalkingRouteResult result, String response) {
		try {
			// A null or empty body is reported as GOOGLE_SERVER_INTERNAL_ERROR, while a body
			// without a status uses SEARCH_SERVER_INTERNAL_ERROR.
			if (response == null || response.length() <= 0) {
				result.setError(ERRORNO.GOOGLE_SERVER_INTERNAL_ERROR);
				return false;
			}
			JSONObject json = new JSONObject(response);

			if (json == null || !json.has("status")) {
				result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
				return false;
			}
			// Any other status, such as ZERO_RESULTS, is mapped by HttpStateUtil into the result's
			// error.
			if (!"OK".equals(json.getString("status"))) {
				WLog.d(TAG, json.getString("status"));
				HttpStateUtil.transGoogleState(json.getString("status"), result);
				return false;
			}
			// 路线列表，只取第一条路线
			if (json.has("routes")) {
				JSONArray routes = json.getJSONArray("routes");
				// An empty routes array, like an empty legs array below, returns false without
				// setting an error here.
				if (routes.length() < 1)
					return false;
				JSONObject route = routes.getJSONObject(0);
				if (route.has("legs")) {
					JSONArray legs = route.getJSONArray("legs");
					if (legs.length() < 1)
						return false;
					JSONObject leg = legs.getJSONObject(0);
					// 路线的持续时间
					if (leg.has("duration")) {
						// The numeric value fields are used: seconds for duration and meters for
						// distance in Directions replies.
						result.setDuration(leg.getJSONObject("duration").getInt("value"));
					}

					if (leg.has("distance")) {
						// 路线总长度
						result.setDistance(leg.getJSONObject("distance").getInt("value"));
					}

					// 此条道路的起始地点
					if (leg.has("start_location")) {
						result.setStartPos(parseLatLng(leg.getJSONObject("start_location")));
					}

					// 此条道路的终点
					if (leg.has("end_location")) {
						result.setTargetPos(parseLatLng(leg.getJSONObject("end_location")));
					}

					// 各步骤的起点加上最后一步的终点组成路径
					if (leg.has("steps")) {
						JSONArray steps = leg.getJSONArray("steps");
						List<LatLng> pathList = new ArrayList<LatLng>();
						// With 3 steps A to B, B to C and C to D the path is [A, B, C, D], which
						// is 4 points.
						int len = steps.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = steps.getJSONObject(i);
							if (obj.has("start_location")) {
								pathList.add(parseLatLng(obj.getJSONObject("start_location")));
							}
							// 将终点添加到路径列表中
							if (i == len - 1) {
								// A last step without end_location throws JSONException, which the
								// catch turns into SEARCH_SERVER_INTERNAL_ERROR and false.
								pathList.add(parseLatLng(obj.getJSONObject("end_location")));
							}
						}
						result.setPaths(pathList);
					}

				}
			}

			// Also true when routes or legs are missing; then only the status was checked and no
			// route fields are set.
			return true;
		} catch (JSONException e) {
			// Any missing required key or wrongly typed value in the reply ends here.
			WLog.printException(TAG, "parse json failed", e);
			result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
		}
		return false;
	}

	/**
	 * 解析驾驶结果，解析逻辑同
	 * {@link GoogleRoutePlanSearch#parseWalkResponse parseWalkResponse}
	 */
	private boolean parseDrivingResponse(DrivingRouteResult result, String response) {
		// Mirrors parseWalkResponse step for step on a DrivingRouteResult; change both together so
		// walking and driving keep the same error codes and path rules.
		try {
			if (response == null || response.length() <= 0) {
				result.setError(ERRORNO.GOOGLE_SERVER_INTERNAL_ERROR);
				return false;
			}
			JSONObject json = new JSONObject(response);

			if (json == null || !json.has("status")) {
				result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
				return false;
			}

			if (!"OK".equals(json.getString("status"))) {
				WLog.d(TAG, json.getString("status"));
				HttpStateUtil.transGoogleState(json.getString("status"), result);
				return false;
			}
			// 路线列表，只取第一条路线
			if (json.has("routes")) {
				JSONArray routes = json.getJSONArray("routes");
				if (routes.length() < 1)
					return false;
				JSONObject route = routes.getJSONObject(0);
				if (route.has("legs")) {
					JSONArray legs = route.getJSONArray("legs");
					if (legs.length() < 1)
						return false;
					JSONObject leg = legs.getJSONObject(0);
					// 路线的持续时间
					if (leg.has("duration")) {
						result.setDuration(leg.getJSONObject("duration").getInt("value"));
					}

					if (leg.has("distance")) {
						// 路线总长度
						result.setDistance(leg.getJSONObject("distance").getInt("value"));
					}

					// 此条道路的起始地点
					if (leg.has("start_location")) {
						result.setStartPos(parseLatLng(leg.getJSONObject("start_location")));
					}

					// 此条道路的终点
					if (leg.has("end_location")) {
						result.setTargetPos(parseLatLng(leg.getJSONObject("end_location")));
					}

					// 各步骤的起点加上最后一步的终点组成路径
					if (leg.has("steps")) {
						JSONArray steps = leg.getJSONArray("steps");
						List<LatLng> pathList = new ArrayList<LatLng>();
						int len = steps.length();
						// Driving paths follow the same rule: each step's start point plus the
						// last step's end point.
						for (int i = 0; i < len; i++) {
							JSONObject obj = steps.getJSONObject(i);
							if (obj.has("start_location")) {
								pathList.add(parseLatLng(obj.getJSONObject("start_location")));
							}
							// 将终点添加到路径列表中
							if (i == len - 1) {
								pathList.add(parseLatLng(obj.getJSONObject("end_location")));
							}
						}
						result.setPaths(pathList);
					}

				}
			}

			return true;
		} catch (JSONException e) {
			WLog.printException(TAG, "parse json failed", e);
			result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
		}
		return false;
	}

	/**
	 * 解析经纬度JSON信息
	 * 
	 * @param json
	 *            内有lat,lng两个属性
	 */
	private LatLng parseLatLng(JSONObject json) throws JSONException {
		// getDouble throws JSONException if either field is missing or not numeric; both parsers
		// catch it.
		double lat = json.getDouble("lat");
		double lng = json.getDouble("lng");
		return new LatLng(lat, lng);
	}

	/**
	 * @see com.baidu.middleware.core.search.google.GoogleRoutePlanSearch#packRequestParameters(LatLng, LatLng, CoordType, String)
	 */
	private String packWalkRequestParameter(LatLng start, LatLng end, CoordType type) {
		StringBuilder sb = new StringBuilder();
		String mode = WALKING;
		sb.append(packRequestParameters(start, end, type, mode));
		return sb.toString();
	}
	
	/**
	 * Only the mode string differs between the walking and driving query strings.
	 */
	private String packDrivingRequestParameter(LatLng start, LatLng end, CoordType type) {
		StringBuilder sb = new StringBuilder();
		String mode = DRIVING;
		sb.append(packRequestParameters(start, end, type, mode));
		return sb.toString();
	}
	
	/**
	 * 装配HTTP请求的参数
	 * @param start 						起始坐标点
	 * @param end 							终点坐标点
	 * @param type 							请求使用的坐标类型，Google云坐标使用的是默认的wgs84ll,若传递了其它类型的坐标，这回抛出异常
	 * @param mode 							出行方式
	 * @return 装配好的HTTP请求参数
	 */
	private String packRequestParameters(LatLng start, LatLng end, CoordType type, String mode) {
		StringBuilder sb = new StringBuilder();
		String departure = null;
		String arrival = null;
		// Null endpoints throw IllegalArgumentException instead of setting an error; it propagates
		// out of walkingSearch and drivingSearch.
		if (start != null && end != null) {
			// Coordinates use Java's default double formatting; e.g. start (39.9, 116.4) gives
			// origin=39.9,116.4.
			departure = "origin=" + start.latitude + "," + start.longitude;
			arrival = "destination=" + end.latitude + "," + end.longitude;
		} else {
			throw new IllegalArgumentException("start or end point can not be null");
		}

		// A null type is accepted and handled like WGS84.
		if (type != null && type != CoordType.WGS84) {
			throw new IllegalArgumentException("coord type must be wgs84");
		}
		// Example for walking: origin=39.9,116.4&destination=40.0,116.5&mode=walking&key= followed
		// by the configured web key.
		sb.append(departure).append("&").append(arrival).append("&").append("mode=" + mode);
		// The key is read on every call, so a changed key takes effect with the next search.
		sb.append("&").append("key=").append(AppcliationKeyUtil.getInstance().getGoogleWebAK());
		return sb.toString();
	}

	@Override
	public void destroy() {
		
	}

}
