/*
 * Runs a city keyword search for points of interest through the Google Places Geo Data API and
 * sends the outcome to one listener. The constructor builds a GoogleApiClient and starts
 * connecting it. onConnected sets mIsConnected, which searchInCity's waiting thread polls when a
 * search arrives before the connection is up. doSearch chains two asynchronous requests:
 * autocomplete predictions for the text, then place details for each predicted place id, which
 * become PoiInfo entries. Outcomes, including connection failures, reach the listener through
 * resultCallback, which drops them while no listener is set.
 */
package com.baidu.middleware.core.search.google;

import android.content.Context;
import android.os.Bundle;

import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.IPoiSearch;
import com.baidu.middleware.core.util.WLog;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetPoiSearchResultListener;
import com.baidu.middleware.search.PoiCitySearchOption;
import com.baidu.middleware.search.PoiInfo;
import com.baidu.middleware.search.PoiResult;
import com.baidu.middleware.util.CoordType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class GooglePoiSearch implements IPoiSearch, ConnectionCallbacks, OnConnectionFailedListener {
	
	/**
	 * Package and simple class name handed to the reflection helper that calls getAttributions on
	 * each Place.
	 */
	private static final String packageName = "com.google.android.gms.location.places";
	private static final String className = "Place";

	private Context mContext;
	private OnGetPoiSearchResultListener mListener;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set only by onConnected and not cleared in this class; the waiting thread in searchInCity
	 * polls it.
	 */
	private boolean mIsConnected = false;
	
	public GooglePoiSearch() {
		// Connecting starts right away, so the client may still be connecting when the first
		// search arrives.
		newInstance();
	}

	@Override
	public void newInstance() {
		mContext = MidInitializer.getContext();
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
			.addApi(Places.GEO_DATA_API)
			.addConnectionCallbacks((ConnectionCallbacks) this)
			.addOnConnectionFailedListener((OnConnectionFailedListener) this)
			.build();

		try {
			// connect() returns at once; completion arrives later in onConnected or
			// onConnectionFailed.
			mGoogleApiClient.connect();
		} catch (Exception e) {
			WLog.e("status=-1" + ", message=Google API Client connect failed" + ", Exception:" + e.toString());
		}
	}

	@Override
	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		// Replaces any earlier listener; with null, resultCallback discards every result.
		mListener = listener;
	}

	@Override
	public void destory() {
		if(mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public boolean searchInCity(final PoiCitySearchOption option) {
		if(option == null) {
			throw new IllegalArgumentException("Poi search option can not be null");
		}
		
		if(option.mKeyword == null) {
			throw new IllegalArgumentException("Keyword in poi search option can not be null");
		}
		
		// Negative means a connect is in progress, 0 means connected, and positive means a failure
		// that checkApiClientConnect has already reported to the listener.
		int connectStatus = checkApiClientConnect();
		//google api client is connecting now
		if (connectStatus < 0) {
			// Waits on a background thread and polls mIsConnected; the method returns true at
			// once, so the search result or a timeout error arrives later through the listener.
			new Thread() {
				@Override
				public void run() {
					//timeout=5*600=3000ms
					int timeout = 600;
					int count = 0;
					while (!mIsConnected) {
						if (count >= timeout) {
							// The timeout is reported to the listener, not through a return value,
							// because searchInCity has already returned true.
							resultCallback(new PoiResult(ERRORNO.GOOGLE_API_TIMEOUT));
							return;
						}
						try {
							// check if the api client is connected every 5 milliseconds
							sleep(5);
							count++;
						} catch (Exception e) {
							resultCallback(new PoiResult(ERRORNO.GOOGLE_API_INTERNAL_ERROR));
							return;
						}
					}
					// Its boolean result is not used here; every outcome goes through the
					// listener.
					doSearch(option);
				}
			}.start();
			return true;
		}
		//google api client have been connected
		else if (connectStatus == 0) {
			return doSearch(option);
		} 
		//google api client error
		else {
			// The listener was already told of this failure inside checkApiClientConnect.
			return false;
		}
	}

	/**
	 * Returns -1 when a new connect was started, 0 when already connected, 1 when the client is
	 * null and 2 when connect throws; both positive codes also notify the listener and log the
	 * error.
	 */
	private int checkApiClientConnect() {
		if(mGoogleApiClient == null) {
			resultCallback(new PoiResult(ERRORNO.GOOGLE_API_CLIENT_ERROR));
			WLog.e("status=-1" + ", message=Google API Client is not init");
			return 1;
		}
		if(mGoogleApiClient.isConnected()) {
			return 0;
		} else {
			try {
				mGoogleApiClient.connect();
			} catch(Exception e) {
				resultCallback(new PoiResult(ERRORNO.GOOGLE_API_INTERNAL_ERROR));
				WLog.e("status=-1" + ", message=Google API Client connect failed" + ", Exception:" + e.toString());
				return 2;
			}
			return -1;
		}
	}

	/**
	 * Single delivery point for results; it runs on whichever thread calls it, which may be the
	 * waiting thread or a Places callback.
	 */
	private void resultCallback(PoiResult result) {
		if(mListener != null) {
			mListener.onGetPoiResult(result);
		}
	}
	
	/**
	 * Copies the two corners into the Google Maps bounds type, keeping southwest and northeast;
	 * null yields null, which doSearch passes as "no bounds".
	 */
	private LatLngBounds convertLatLngBounds(com.baidu.middleware.map.LatLngBounds bounds) {
		if(bounds == null) {
			return null;
		}
		return new LatLngBounds(
				new com.google.android.gms.maps.model.LatLng(
						bounds.southwest.latitude, bounds.southwest.longitude),
				new com.google.android.gms.maps.model.LatLng(
						bounds.northeast.latitude, bounds.northeast.longitude));
	}

	/**
	 * Fail to connect to GoogleApiClient.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Maps the connection error to a search error code and reports it even when no search is
		// pending.
		resultCallback(new PoiResult(GoogleErrorNo.convertConnectionResult(result)));
	}

	/**
	 * Connect to GoogleApiClient successfully.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		mIsConnected = true;
	}

	/**
	 * GoogleApiClient is suspended.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	
	private boolean doSearch(final PoiCitySearchOption option) {
		// The city is put in front with a space, e.g. city "Paris" and keyword "cafe" give "Paris
		// cafe"; without a city the keyword is sent alone.
		String keyword = (option.mCity != null ? option.mCity + " " : "") + option.mKeyword;
		LatLngBounds bounds = option.mLatlngBounds != null ? convertLatLngBounds(option.mLatlngBounds) : null;
		
		// Stage one asks for autocomplete predictions for the text, limited by bounds when given,
		// with no filter.
		Places.GeoDataApi
				.getAutocompletePredictions(mGoogleApiClient, keyword, bounds, null)
	   		    .setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
					@Override
					public void onResult(AutocompletePredictionBuffer autocompletePredictions) {
						Status status = autocompletePredictions.getStatus();
				     	if(!status.isSuccess()) {
				     		// The buffer is released on each exit path to free the data it holds.
				     		autocompletePredictions.release();
				     		resultCallback(new PoiResult(GoogleErrorNo.convertStatus(status)));
				     		return;
				     	}

				     	int count = autocompletePredictions.getCount();
				     	if(count == 0) {
				     		autocompletePredictions.release();
				     		resultCallback(new PoiResult(ERRORNO.RESULT_NOT_FOUND));
				     		return;
				     	}
				     	
				     	// Place ids are copied into plain strings so the prediction buffer can be
				     	// released once the second request is sent.
				     	String[] placeIds = new String[count];
				     	for(int i = 0; i < count; i++) {
							AutocompletePrediction prediction = autocompletePredictions.get(i);
							placeIds[i] = prediction.getPlaceId();
						}
				     	
				     	// Stage two fetches details for all predicted ids in one request.
				     	com.google.android.gms.common.api.PendingResult<PlaceBuffer> placesResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeIds);
				     	placesResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
							 @Override
							 public void onResult(PlaceBuffer places) {
								 Status status = places.getStatus();
						         if(!status.isSuccess()) {
						        	 places.release();
						        	 resultCallback(new PoiResult(GoogleErrorNo.convertStatus(status)));
						        	 return;
						         }
						         
						         PoiResult result = new PoiResult(ERRORNO.NO_ERROR);
						         
						         int count = places.getCount();
						         if(count == 0) {
						        	 result.setError(ERRORNO.RESULT_NOT_FOUND);
						        	 resultCallback(result);
						        	 return;
						         }
						         
						         List<PoiInfo> list = new ArrayList<PoiInfo> ();
						         PoiInfo poiInfo = null;
						         for(int i = 0; i < count; i++) {
						        	 Place detail = places.get(i);
						        	 poiInfo = new PoiInfo();
						        	 // Name and address are converted from CharSequence; the phone
						        	 // number may be absent and is then left null.
						        	 poiInfo.setName(detail.getName().toString());
						        	 poiInfo.setUid(detail.getId());
						        	 poiInfo.setAddress(detail.getAddress().toString());
						        	 poiInfo.setCity(option.mCity);
						        	 poiInfo.setPhoneNum(detail.getPhoneNumber() != null ? detail.getPhoneNumber().toString() : null);
						        	 poiInfo.setLocation(new com.baidu.middleware.map.LatLng(detail.getLatLng().latitude, detail.getLatLng().longitude));
						        	 // Places coordinates are WGS84, so the type is fixed here and
						        	 // not taken from the option.
						        	 poiInfo.setType(CoordType.WGS84);
						        	 // Attributions are read by reflection and kept only when the
						        	 // call returns a String; null or any other type leaves the
						        	 // attribution unset.
						        	 Object attributions = com.baidu.middleware.core.util.google.ClassLoader.reflectObjectMethod(packageName, className, detail, "getAttributions");
						        	 if(attributions != null && attributions instanceof String) {
						        		 poiInfo.setAttribution((String) attributions);
						        	 }
						        	 list.add(poiInfo);
						         }
						         // Released only after every Place has been copied into a PoiInfo.
						         places.release();
						         
						         result.setPoiInfo(list);
						         result.setError(ERRORNO.NO_ERROR);
						         resultCallback(result);
							 }
						 });
						 // Released once the ids are copied; the second request works from the
						 // copied array.
						 autocompletePredictions.release();
					}
				 });

		// Always true; success or failure is reported later through the listener.
		return true;
	}
}
