/*
 * Adapts Google Play services Places autocomplete to the middleware's suggestion-search interface.
 * Construction builds a GoogleApiClient bound to the Places geo-data API and starts connecting,
 * and onConnected sets mIsConnected, which requestSuggestion polls on a worker thread when the
 * client is still connecting. doSearch chains two asynchronous calls: autocomplete predictions for
 * the query, then place details for the returned place ids, turning each place into a
 * SuggestionInfo. Every outcome, success or error, reaches the app only through resultCallback, so
 * results are dropped while no listener is set.
 */
package com.baidu.middleware.core.search.google;

import android.content.Context;
import android.os.Bundle;

import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.ISuggestionSearch;
import com.baidu.middleware.core.util.WLog;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetSuggestionResultListener;
import com.baidu.middleware.search.SuggestionInfo;
import com.baidu.middleware.search.SuggestionResult;
import com.baidu.middleware.search.SuggestionSearchOption;
import com.baidu.middleware.util.CoordType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

/**
 * Wrapper class for google suggestion search
 */
public class GoogleSuggestionSearch implements ISuggestionSearch, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private OnGetSuggestionResultListener mListener;
    /**
     * Set true only by onConnected; the waiting thread in requestSuggestion reads it to decide
     * when the search may start.
     */
    private boolean mIsConnected = false;
    /**
     * Package and class name passed to the reflection helper so getAttributions can be called on
     * each Place by name.
     */
    private static final String packageName = "com.google.android.gms.location.places";
    private static final String className = "Place";

    public GoogleSuggestionSearch() {
        // Connecting starts as soon as the object is built, so MidInitializer must already hold a
        // context.
        newInstance();
    }

    @Override
    public void newInstance() {
        mContext = MidInitializer.getContext();
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();
        // connect is asynchronous; only exceptions thrown synchronously are caught here, and they
        // are logged but not sent to any listener.
        try {
            mGoogleApiClient.connect();
        } catch (Exception e) {
            WLog.e("status=-1, message=Google API Client connect failed, Exception:" + e.toString());
        }
    }

    @Override
    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    @Override
    public void destory() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public boolean requestSuggestion(final SuggestionSearchOption option) {
        if (option == null) {
            throw new IllegalArgumentException("Suggestion search option can not be null");
        }
        if (option.mKeyword == null) {
            throw new IllegalArgumentException("Keyword in suggestion search option can not be null");
        }

        int apiStatus = checkApiClientConnect();
        // A negative status means connect was issued but has not finished, so the wait runs on a
        // new thread and the caller is not blocked.
        if (apiStatus < 0) {
            new Thread() {
                public void run() {
                    int timeOut = 0;
                    while (!mIsConnected) {
                        // time out is 3s
                        if (timeOut >= 600) {
                            resultCallback(new SuggestionResult(ERRORNO.GOOGLE_API_TIMEOUT));
                            return;
                        }
                        try {
                            sleep(5); // 5ms
                            timeOut++;
                        } catch (Exception e) {
                            // An interrupted sleep ends the wait and is reported as an internal
                            // error rather than retried.
                            resultCallback(new SuggestionResult(ERRORNO.GOOGLE_API_INTERNAL_ERROR));
                            return;
                        }
                    }
                    // doSearch's return value is ignored here because the caller already received
                    // true.
                    doSearch(option);
                }
            }.start();
            return true;
        } else if (apiStatus == 0) {
            return doSearch(option);
        }
        return false;
    }

    /**
     * Check Google Api Client connect status.
     * 
     * @return 0: Connected, -1: Connecting now, 1: not init, 2: connect failed
     */
    private int checkApiClientConnect() {
        if (mGoogleApiClient == null) {
            resultCallback(new SuggestionResult(ERRORNO.GOOGLE_API_CLIENT_ERROR));
            WLog.e("status=-1, message=Google API Client is not init");
            return 1;
        }

        if (mGoogleApiClient.isConnected()) {
            return 0;
        } else {
            try {
                mGoogleApiClient.connect();
            } catch (Exception e) {
                resultCallback(new SuggestionResult(ERRORNO.GOOGLE_API_INTERNAL_ERROR));
                WLog.e("status=-1, message=Google API Client connect failed, Exception:" + e.toString());
                return 2;
            }
        }

        return -1;
    }

    private void resultCallback(SuggestionResult result) {
        // With no listener set, the result is silently discarded.
        if (mListener != null) {
            mListener.onGetSuggestionResult(result);
        }
    }

    /**
     * Convert LatLngBounds of map sdk into LatLngBounds of Google Play Service.
     * 
     * @return LatlngBounds of Google
     */
    private LatLngBounds convertLatLngBounds(com.baidu.middleware.map.LatLngBounds bounds) {
        // Copies the two corners field by field into Google's types; a null input gives null,
        // meaning no location bias.
        if (bounds == null) {
            return null;
        }
        LatLng southwest = new LatLng(bounds.southwest.latitude, bounds.southwest.longitude);
        LatLng northeast = new LatLng(bounds.northeast.latitude, bounds.northeast.longitude);
        return new LatLngBounds(southwest, northeast);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mIsConnected = true;
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Connection failures are converted and sent to the listener even if no request is
        // pending.
        resultCallback(new SuggestionResult(GoogleErrorNo.convertConnectionResult(result)));
    }

    private boolean doSearch(final SuggestionSearchOption option) {

        // The city, if present, is prefixed with a space: city "Paris" and keyword "cafe" give
        // "Paris cafe", and a null city gives just "cafe".
        String queryString = option.mCity != null ? option.mCity + " " : "";

        queryString += option.mKeyword;
        LatLngBounds bounds = null;
        if (option.mLatlngBounds != null) {
            bounds = convertLatLngBounds(option.mLatlngBounds);
        }
        // A null bounds leaves the query unbiased, and the last argument passes no autocomplete
        // filter.
        PendingResult<AutocompletePredictionBuffer> result = Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, queryString, bounds, null);
        // Set the called back method
        result.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
            @Override
            public void onResult(AutocompletePredictionBuffer predictions) {
                Status status = predictions.getStatus();
                // Each exit path releases the buffer before reporting, since the buffer holds data
                // that must be freed.
                if (!status.isSuccess()) {
                    predictions.release();
                    resultCallback(new SuggestionResult(GoogleErrorNo.convertStatus(status)));
                    return;
                }

                // If Predictions result's list is empty, return RESULT_NOT_FOUND error
                int count = predictions.getCount();
                if (count == 0) {
                    predictions.release();
                    resultCallback(new SuggestionResult(ERRORNO.RESULT_NOT_FOUND));
                    return;
                }

                // Place ids are copied into a plain array so the predictions buffer can be
                // released after this callback while the details lookup is still pending.
                String[] placeIds = new String[count];
                for (int i = 0; i < count; i++) {
                    placeIds[i] = predictions.get(i).getPlaceId();
                }

                // All ids are fetched in one batched request.
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeIds);
                placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        Status status = places.getStatus();
                        if (!status.isSuccess()) {
                            places.release();
                            resultCallback(new SuggestionResult(GoogleErrorNo.convertStatus(status)));
                            return;
                        }
                        ArrayList<SuggestionInfo> infoList = new ArrayList<SuggestionInfo>();
                        Place place;
                        // The loop uses the count from the details response, which need not match
                        // the number of ids sent.
                        for (int i = 0; i < places.getCount(); i++) {
                            place = places.get(i);
                            SuggestionInfo info = new SuggestionInfo();
                            info.setKey(place.getName().toString());
                            info.setAddress(place.getAddress().toString());
                            info.setLocation(new com.baidu.middleware.map.LatLng(place.getLatLng().latitude,
                                    place.getLatLng().longitude));
                            // Coordinates from Google are tagged as WGS84.
                            info.setType(CoordType.WGS84);
                            info.setUid(place.getId());
                            Object attributionObj = com.baidu.middleware.core.util.google.ClassLoader
                                    .reflectObjectMethod(packageName, className, place, "getAttributions");
                            // The reflected value is used only when it is a String; otherwise the
                            // attribution stays unset.
                            if (attributionObj != null && attributionObj instanceof String) {
                                info.setAttribution((String) attributionObj);
                            }
                            infoList.add(info);
                        }
                        // The buffer is released before the callback, after every Place has been
                        // copied into SuggestionInfo objects.
                        places.release();
                        SuggestionResult res = new SuggestionResult(ERRORNO.NO_ERROR);
                        res.setSuggestionInfo(infoList);
                        resultCallback(res);
                    }
                });
                predictions.release();
            }
        });
        // Always true; the real outcome arrives later through the listener.
        return true;
    }
}
