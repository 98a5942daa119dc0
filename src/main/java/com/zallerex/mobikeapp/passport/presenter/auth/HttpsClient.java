/*
 * Runs a GET request on a newly created thread and reports the outcome through an HttpCallback, so
 * onSuccess and onError run on that background thread, not the caller's. A 200 response with a
 * non-empty body reaches onSuccess as one string. A malformed URL, a non-200 status or an empty
 * body gives INNER_ERROR, and an IOException gives NETWORK_ERROR. Each fetch call starts its own
 * thread, and calls share no state.
 */
package com.zallerex.mobikeapp.passport.presenter.auth;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsClient {

    public abstract static class HttpCallback {
        public HttpCallback() {

        }
        public abstract void onSuccess(String result);
        public abstract void onError(HttpStateError e);
    }

    @Keep
    public enum HttpStateError {
        NO_ERROR,
        NETWORK_ERROR,
        INNER_ERROR,
        REQUEST_ERROR,
        SERVER_ERROR
    }

    public void fetch(final String url, final HttpCallback callback) {
        Thread t = new Thread(){
            @Override
            public void run() {
                URL u;
                InputStream is = null;
                try {
                    u = new URL(url);
                } catch (MalformedURLException e) {
                    callback.onError(HttpStateError.INNER_ERROR);
                    return;
                }
                try {
                    // The opened connection is passed through a traffic-metrics wrapper and then
                    // cast to HttpsURLConnection, so the URL is expected to use https.
                    HttpsURLConnection connection = (HttpsURLConnection) com.meituan.metrics.traffic.hurl.ConnectionWrapper.wrap(u.openConnection());
                    connection.setRequestMethod("GET");
                    // Connecting times out after 10 s and each read after 15 s; a timeout is an
                    // IOException, so it is reported as NETWORK_ERROR.
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(15 * 1000);

                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

                    if (connection.getResponseCode() == 200) {
                        //请求成功
                        is = connection.getInputStream();
                        // If reading fails inside readStream, the result is an empty string, so
                        // the check below reports INNER_ERROR rather than NETWORK_ERROR.
                        String response = readStream(is);
                        if (TextUtils.isEmpty(response)) {
                            callback.onError(HttpStateError.INNER_ERROR);
                        } else {
                            callback.onSuccess(response);
                        }
                    } else {
                        callback.onError(HttpStateError.INNER_ERROR);
                    }
                } catch (IOException e) {
                    callback.onError(HttpStateError.NETWORK_ERROR);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                            is = null;
                        }
                    } catch (IOException e) {

                    }
                }
            }
        };
        t.start();
    }

    /**
     * Joins lines without their terminators, so lines "a" and "b" come back as "ab". Decoding uses
     * the platform default charset, and any read failure discards the partial text.
     */
    private static String readStream(InputStream inSt) {
        if (inSt == null){
            return "";
        }
        BufferedReader buffer = new BufferedReader(new InputStreamReader(inSt));
        StringBuffer res = new StringBuffer();
        String line = "";
        try {
            while ((line = buffer.readLine()) != null){
                res.append(line);
            }
        } catch (Exception e) {
            res = new StringBuffer();
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                    buffer = null;
                } catch (IOException e) {

                }
            }
        }
        return res.toString();
    }
}
