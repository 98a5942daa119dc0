/*
 * Makes one network location request per locate() call and reports the outcome through a
 * FastLocator listener. locate reads the URL setting from system properties and builds a JSON body
 * with buildRequest: the tag, app key, version and uuid, plus the newest cached fix when there is
 * one. It adds the user headers and enqueues the call on OkHttp. Any setup problem, transport
 * failure or unsuccessful answer records an error string with FastLocator.appendError and then
 * calls onFinished; a successful answer hands its open body to onNetworkLocation. buildLocation
 * parses such body text into a fix, and release cancels the pending call and drops the listener
 * and client so later callbacks do nothing.
 */
package com.meituan.android.common.locate.provider;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.locator.FastLocator;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The network locator: posts what the device knows (the app's key and version, the newest fix)
 * to the location service named by the setting {@link #URL_PROPERTY} and hands the answer's body
 * to the listener. The answer is JSON with "lat", "lng" (GCJ02) and optional "acc", "provider".
 * Without the setting or a client, it reports at once that it has finished.
 */
public class LocateRequester {
    public static final String URL_PROPERTY = "locate.url";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final int tag;
    private final String appKey;
    private final int version;
    /**
     * Volatile because release may clear these fields on one thread while locate or the OkHttp
     * callback reads them on another; each reader copies the field into a local first.
     */
    private volatile OkHttpClient client;
    private volatile FastLocator.Listener listener;
    private volatile Call call;

    public LocateRequester(int tag, String appKey, int version, OkHttpClient client, FastLocator.Listener listener) {
        this.tag = tag;
        this.appKey = appKey;
        this.version = version;
        this.client = client;
        this.listener = listener;
    }

    JSONObject buildRequest() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("tag", tag);
        // A null appKey is sent as an empty string, and the "last" object appears only when the
        // location cache holds a fix.
        body.put("appKey", appKey == null ? "" : appKey);
        body.put("version", version);
        body.put("uuid", LocationUtils.getUuid());
        Location last = LocationCache.getLastLocation().location;
        if (last != null) {
            JSONObject fix = new JSONObject();
            fix.put("lat", last.getLatitude());
            fix.put("lng", last.getLongitude());
            fix.put("acc", last.getAccuracy());
            fix.put("time", last.getTime());
            body.put("last", fix);
        }
        return body;
    }

    public void locate() {
        // The listener is captured at entry, so the early-exit paths below report to the listener
        // that was set when locate began, even if release runs meanwhile.
        final FastLocator.Listener target = listener;
        String url = System.getProperty(URL_PROPERTY);
        OkHttpClient httpClient = client;
        // Either missing input ends the attempt at once with the error tag "neturl", and no
        // request is built.
        if (TextUtils.isEmpty(url) || httpClient == null) {
            FastLocator.appendError("neturl");
            if (target != null) {
                target.onFinished();
            }
            return;
        }
        final Call newCall;
        // Catching Throwable means a URL that Request.Builder rejects, or a failure while building
        // the JSON, ends as "netreq" plus the message instead of throwing to the caller.
        try {
            Request.Builder builder = new Request.Builder().url(url)
                    .post(RequestBody.create(JSON, buildRequest().toString()));
            LocationUtils.addUserInfoInRequestBuilder(builder);
            newCall = httpClient.newCall(builder.build());
            // Stored so that release can cancel the most recent call.
            call = newCall;
        } catch (Throwable e) {
            FastLocator.appendError("netreq" + e.getMessage());
            if (target != null) {
                target.onFinished();
            }
            return;
        }
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                FastLocator.appendError("net" + e.getMessage());
                // Reads the field rather than target, so a release that ran after enqueue silences
                // this failure report.
                FastLocator.Listener current = listener;
                if (current != null) {
                    current.onFinished();
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                FastLocator.Listener current = listener;
                // After release the listener is null, so the response is closed here because
                // nothing else will read it.
                if (current == null) {
                    response.close();
                    return;
                }
                // An unsuccessful code records "net" plus the code, for example "net500", and
                // closes the response before onFinished.
                if (!response.isSuccessful() || response.body() == null) {
                    FastLocator.appendError("net" + response.code());
                    response.close();
                    current.onFinished();
                    return;
                }
                // The response is not closed here; its body passes to the listener still open.
                current.onNetworkLocation(response.body(), false);
            }
        });
    }

    /**
     * The answer as a fix, or null when it holds no coordinates.
     */
    public MtLocation buildLocation(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            // Both coordinates are required. A missing "acc" leaves the default accuracy, and the
            // fix time is the moment of parsing, not any time in the answer.
            if (!json.has("lat") || !json.has("lng")) {
                return null;
            }
            // The provider name "mars" marks GCJ02 coordinates, the same name gps2Mars in
            // LocationUtils uses for them.
            MtLocation location = new MtLocation("mars", 0);
            location.setLatitude(json.getDouble("lat"));
            location.setLongitude(json.getDouble("lng"));
            if (json.has("acc")) {
                location.setAccuracy((float) json.getDouble("acc"));
            }
            location.setTime(System.currentTimeMillis());
            Bundle extras = new Bundle();
            // locationType takes the answer's provider and defaults to "network"; from is always
            // "network".
            String provider = json.optString("provider", "network");
            extras.putString("locationType", provider);
            extras.putString("from", "network");
            location.setExtras(extras);
            return location;
        } catch (JSONException e) {
            LogUtils.log(LocateRequester.class, e);
            return null;
        }
    }

    public void release() {
        // Calling this a second time has no further effect. Cancelling makes OkHttp report the
        // call through onFailure, which then finds no listener.
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        call = null;
        listener = null;
        client = null;
    }
}
