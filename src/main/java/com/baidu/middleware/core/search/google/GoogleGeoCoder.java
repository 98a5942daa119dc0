/*
 * Performs reverse geocoding over HTTPS for the middleware's IGeoCoder interface, turning a
 * coordinate into an address that is delivered asynchronously to the registered listener.
 * reverseGeoCode sends every request to the Baidu web geocoder; a parallel Google path has its own
 * URL builder and JSON parser. Each path builds a query string from the option's coordinate and a
 * web key taken from AppcliationKeyUtil, then issues a GET through AsyncHttpsClient. It fills one
 * ReGeoCodeResult per request, either from the parsed body or from the HTTP failure. The listener
 * field is the state shared with the callbacks, and it is read when the response arrives.
 */
package com.baidu.middleware.core.search.google;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mapapi.http.HttpClient;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.IGeoCoder;
import com.baidu.middleware.core.util.AppcliationKeyUtil;
import com.baidu.middleware.core.util.AsyncHttpsClient;
import com.baidu.middleware.core.util.HttpStateUtil;
import com.baidu.middleware.core.util.WLog;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetGeocodeResultListener;
import com.baidu.middleware.search.ReGeoCodeResult;
import com.baidu.middleware.search.ReGeocodeOption;
import com.baidu.middleware.util.CoordType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGeoCoder implements IGeoCoder {

	private final static String URI = "https://maps.googleapis.com/maps/api/geocode/json";
	private static final String TAG = GoogleGeoCoder.class.getSimpleName();
	private OnGetGeocodeResultListener mListener;
	private Context mContext;
	private static final String BD_URI = "https://api.map.baidu.com/geocoder/v2/";

	@Override
	public void newInstance() {
		mContext = MidInitializer.getContext();
	}
	public GoogleGeoCoder() {
		newInstance();
	}

	/**
	 * Nothing is held between calls, because each request creates its own HTTP client.
	 */
	@Override
	public void destroy() {
		
	}

	@Override
	public boolean reverseGeoCode(ReGeocodeOption option) {
		if (option == null) {
			throw new IllegalArgumentException("option can not be null");
		}
		// Takes the Baidu path, which sends the coordinate declared as WGS84 latitude/longitude.
		return reverseGeoCodeBaidu(option);
	}
	
	/**
	 * Follows the same flow as reverseGeoCodeBaidu, but builds the query with packRequestParameter
	 * and parses the reply with parseResponse.
	 */
	private boolean reverseGeoCodeGoogle(ReGeocodeOption option) {
		if (option == null) {
			throw new IllegalArgumentException("option can not be null");
		}
		AsyncHttpsClient client = new AsyncHttpsClient();
		StringBuilder sb = new StringBuilder();
		sb.append(URI);
		sb.append("?");
		sb.append(packRequestParameter(option));
		// One result object per request is captured by the callback and filled in by whichever
		// branch fires, then handed to the listener.
		final ReGeoCodeResult result = new ReGeoCodeResult(ERRORNO.NO_ERROR);
		String url = sb.toString();
		if (TextUtils.isEmpty(url)) {
			result.setError(ERRORNO.SEARCH_OPTION_ERROR);
			return false;
		}
		client.get(sb.toString(), new HttpClient.ProtoResultCallback() {
			@Override
			public void onSuccess(String response) {
				// With no listener the response is only logged and is never parsed.
				if (mListener == null) {
					WLog.d(TAG, "OnGetGeocodeResultListener is null");
					return;
				}
				parseResponse(result, response);
				mListener.onGetReverseGeoCodeResult(result);
			}

			@Override
			public void onFailed(HttpClient.HttpStateError error) {
				if (mListener == null) {
					WLog.d(TAG, "OnGetGeocodeResultListener is null");
					return;
				}
				// HTTP-level failures become the result's error, with no address fields set.
				HttpStateUtil.transMapSDKState(error, result);
				mListener.onGetReverseGeoCodeResult(result);
			}
		});

		return true;
	}
	
	private boolean reverseGeoCodeBaidu(ReGeocodeOption option) {
		if (option == null) {
			throw new IllegalArgumentException("option can not be null");
		}
		AsyncHttpsClient client = new AsyncHttpsClient();
		StringBuilder sb = new StringBuilder();
		sb.append(BD_URI);
		sb.append("?");
		sb.append(packBDRequestParameter(option));
		// The result is captured by the callback below, so each request reports into its own
		// object.
		final ReGeoCodeResult result = new ReGeoCodeResult(ERRORNO.NO_ERROR);
		String url = sb.toString();
		if (TextUtils.isEmpty(url)) {
			result.setError(ERRORNO.SEARCH_OPTION_ERROR);
			return false;
		}
		client.get(sb.toString(), new HttpClient.ProtoResultCallback() {
			@Override
			public void onSuccess(String response) {
				// With no listener the body is dropped unparsed, so setting a listener late loses
				// only the responses that arrive before it.
				if (mListener == null) {
					WLog.d(TAG, "OnGetGeocodeResultListener is null");
					return;
				}
				parseBDResponse(result, response);
				mListener.onGetReverseGeoCodeResult(result);
			}

			@Override
			public void onFailed(HttpClient.HttpStateError error) {
				if (mListener == null) {
					WLog.d(TAG, "OnGetGeocodeResultListener is null");
					return;
				}
				// Transport failures go through transMapSDKState before delivery, the same way as
				// in the Google path.
				HttpStateUtil.transMapSDKState(error, result);
				mListener.onGetReverseGeoCodeResult(result);
			}
		});

		return true;
	}
	
	private String packRequestParameter(ReGeocodeOption option) {
		if (option == null) {
			throw new IllegalArgumentException("option can not be null");
		}
		LatLng loc = option.getLatLng();
		if (loc == null) {
			throw new IllegalArgumentException("latLng can not be null");
		}
		StringBuilder sb = new StringBuilder();
		// The string begins with "&", so the query reads "?&latlng=...". For example, latitude
		// 39.9 and longitude 116.4 give "&latlng=39.9,116.4&key=" followed by the Google web key.
		sb.append("&latlng=").append(loc.latitude).append(",").append(loc.longitude).append("&key=")
				.append(AppcliationKeyUtil.getInstance().getGoogleWebAK());
		return sb.toString();
	}
	
	private String packBDRequestParameter(ReGeocodeOption option) {
		if (option == null) {
			throw new IllegalArgumentException("option can not be null");
		}
		LatLng loc = option.getLatLng();
		if (loc == null) {
			throw new IllegalArgumentException("latLng can not be null");
		}
		StringBuilder sb = new StringBuilder();
		// Example: 39.9, 116.4 gives "output=json&coordtype=wgs84ll&location=39.9,116.4&ak="
		// followed by the Baidu web key; latitude comes before longitude.
		sb.append("output=json&coordtype=wgs84ll&location=").append(loc.latitude).append(",").append(loc.longitude).append("&ak=")
				.append(AppcliationKeyUtil.getInstance().getBaiduWebAK());
		return sb.toString();
	}

	@SuppressWarnings("unused")
	private void parseResponse(ReGeoCodeResult result, String responseBody) {
		try {
			JSONObject obj = new JSONObject(responseBody);
			if (!obj.has("status")) {
				result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
				return;
			}
			// Any status other than the string OK is logged and mapped by transGoogleState, and
			// the address fields are left unset.
			if (!"OK".equals(obj.getString("status"))) {
				WLog.e(new StringBuilder().append("request Google Geocoder api failed, status=").append(obj.getString("status")).toString());
				HttpStateUtil.transGoogleState(obj.getString("status"), result);
				return;
			}
			JSONArray results = obj.getJSONArray("results");
			// Only the first entry of results is read; an empty array throws JSONException and
			// ends as SEARCH_SERVER_INTERNAL_ERROR.
			JSONObject resultObj = results.getJSONObject(0);
			if (resultObj.has("formatted_address")) {
				result.setAddress(resultObj.getString("formatted_address"));
			}
			if (resultObj.has("geometry")) {
				JSONObject geoObj = resultObj.getJSONObject("geometry");
				if (geoObj.has("location")) {
					JSONObject locationObj = geoObj.getJSONObject("location");
					result.setLocation(new LatLng(locationObj.getDouble("lat"), locationObj.getDouble("lng")));
					result.setCoordType(CoordType.WGS84);
				}
			}
			ReGeoCodeResult.AddressComponent addressComponent = new ReGeoCodeResult.AddressComponent();
			if (resultObj.has("address_components")) {
				JSONArray json = resultObj.getJSONArray("address_components");
				// These flags persist across components and rank the city source:
				// administrative_area_level_2 over locality over sublocality_level_1. A
				// lower-ranked value seen earlier is overwritten by a higher-ranked one seen
				// later, but a lower one never replaces a higher one.
				boolean isCity = false;
				boolean isLocality = false;
				boolean isStreet = false;
				for (int i = 0; i<json.length(); i++) {
					JSONObject obj1 = json.getJSONObject(i);
					if (obj1.has("types")) {
						JSONArray j = obj1.getJSONArray("types");
						List<String> list = new ArrayList<String>();
						for (int k = 0; k<j.length(); k++) {
							list.add(j.getString(k));
						}
						if (list.contains("country")) {
							addressComponent.countryName = obj1.getString("long_name");
						}
						if (list.contains("administrative_area_level_1")) {
							addressComponent.province = obj1.getString("long_name");
						}
						if (list.contains("administrative_area_level_2")) {
							addressComponent.city = obj1.getString("long_name");
							isCity = true;
						}
						if (list.contains("locality") && !isCity) {
							addressComponent.city = obj1.getString("long_name");
							isLocality = true;
						}
						if (list.contains("sublocality_level_1") && !isCity && !isLocality) {
							addressComponent.city = obj1.getString("long_name");
						}
						// A street_address value replaces the street outright. Otherwise a route
						// is appended after any street text collected so far and a street_number
						// is prepended before it. For example, route "Main St" followed by
						// street_number "12" gives "12 Main St".
						if (list.contains("street_address")) {
							addressComponent.street = obj1.getString("long_name");
							isStreet = true;
						}
						if (list.contains("route") && !isStreet) {
							if (TextUtils.isEmpty(addressComponent.street)) {
								addressComponent.street = obj1.getString("long_name");
							} else {
								StringBuffer sb = new StringBuffer();
								sb.append(addressComponent.street.trim()).append(" ").append(obj1.getString("long_name"));
								addressComponent.street = sb.toString();
							}
						}
						if (list.contains("street_number") && !isStreet) {
							if (TextUtils.isEmpty(addressComponent.street)) {
								addressComponent.street = obj1.getString("long_name");
							} else {
								StringBuffer sb = new StringBuffer();
								sb.append(obj1.getString("long_name")).append(" ").append(addressComponent.street.trim());
								addressComponent.street = sb.toString();
							}
						}
					}
					result.setAddressDetail(addressComponent);
				}
			} else {
				result.setAddressDetail(addressComponent);
			}
		} catch (JSONException e) {
			WLog.printException(TAG, "parse json failed", e);
			result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
		}
	}
	
	private void parseBDResponse(ReGeoCodeResult result, String responseBody) {
		try {
			JSONObject obj = new JSONObject(responseBody);
			if (!obj.has("status")) {
				result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
				return;
			}
			// Baidu reports success as numeric status 0; any other status is logged and mapped
			// through transBaiduState.
			if (0 != obj.getInt("status")) {
				int status = obj.getInt("status");
				WLog.e(new StringBuilder().append("request Baidu Geocoder api failed, status=").append(Integer.toString(status)).toString());
				HttpStateUtil.transBaiduState(status, result);
				return;
			}
			// Each optional key is copied only when present, and the address detail is set even
			// when addressComponent is missing, leaving its fields empty.
			JSONObject resultObj = obj.getJSONObject("result");
			if (resultObj.has("formatted_address")) {
				result.setAddress(resultObj.getString("formatted_address"));
			}
			if (resultObj.has("location")) {
				JSONObject locationObj = resultObj.getJSONObject("location");
				// No coordinate type is set here, unlike the Google parser, which marks locations
				// as WGS84.
				result.setLocation(new LatLng(locationObj.getDouble("lat"), locationObj.getDouble("lng")));
			}
			if (resultObj.has("business")) {
				result.setBusinessCircle(resultObj.getString("business"));
			}
			if (resultObj.has("cityCode")) {
				result.setCitycode(resultObj.getInt("cityCode"));
			}
			ReGeoCodeResult.AddressComponent addressComponent = new ReGeoCodeResult.AddressComponent();
			if (resultObj.has("addressComponent")) {
				JSONObject jsonObj = resultObj.getJSONObject("addressComponent");
				if (jsonObj.has("country")) {
					addressComponent.countryName = jsonObj.getString("country");
				}
				if (jsonObj.has("province")) {
					addressComponent.province = jsonObj.getString("province");
				}
				if (jsonObj.has("city")) {
					addressComponent.city = jsonObj.getString("city");
				}
				if (jsonObj.has("street")) {
					addressComponent.street = jsonObj.getString("street");
				}
			}
			result.setAddressDetail(addressComponent);
		} catch (JSONException e) {
			WLog.printException(TAG, "parse json failed", e);
			result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
		}
	}

	@Override
	public void setOnGetGeoCodeResultListener(OnGetGeocodeResultListener listener) {
		this.mListener = listener;
	}

}
