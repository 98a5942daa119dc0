// Stand-in for the Baidu map SDK, which no registry serves: its searches ask the map web service that the setting mapservice.url names.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends a search to the map web service named by the setting mapservice.url (a system property)
 * and hands its JSON answer, or the error, to the main thread.
 */
public final class SearchClient {

    public static final String SETTING = "mapservice.url";

    public interface Callback {
        void onResult(JSONObject answer, SearchResult.ERRORNO error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean destroyed;

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void get(String pathAndQuery, final Callback callback) {
        String base = System.getProperty(SETTING);
        if (base == null || base.isEmpty()) {
            deliver(callback, null, SearchResult.ERRORNO.NETWORK_ERROR);
            return;
        }
        new HttpClient().get(base + pathAndQuery, new HttpClient.ProtoResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject answer = new JSONObject(result);
                    int status = answer.optInt("status", 1);
                    if (status == 0) {
                        deliver(callback, answer, SearchResult.ERRORNO.NO_ERROR);
                    } else if (status >= 200 && status < 300) {
                        deliver(callback, null, SearchResult.ERRORNO.KEY_ERROR);
                    } else if (status == 2) {
                        deliver(callback, null, SearchResult.ERRORNO.SEARCH_OPTION_ERROR);
                    } else {
                        deliver(callback, null, SearchResult.ERRORNO.RESULT_NOT_FOUND);
                    }
                } catch (JSONException e) {
                    deliver(callback, null, SearchResult.ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
                }
            }

            @Override
            public void onFailed(HttpClient.HttpStateError error) {
                deliver(callback, null, error == HttpClient.HttpStateError.NETWORK_ERROR
                        ? SearchResult.ERRORNO.NETWORK_ERROR : SearchResult.ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
            }
        });
    }

    private void deliver(final Callback callback, final JSONObject answer, final SearchResult.ERRORNO error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onResult(answer, error);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
