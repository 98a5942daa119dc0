/*
 * Performs a GET on a new background thread and reports the outcome through the given callback,
 * which also runs on that thread. The uri first passes through ConfUtil.serviceUri, which may swap
 * its scheme and host. A malformed URL, a non-200 status or an empty body each end in INNER_ERROR.
 * An IOException ends in NETWORK_ERROR, and only a non-empty body reaches onSuccess.
 * handleInputStream turns the body into one string, and the stream is closed in the finally block.
 */
package com.baidu.middleware.core.util;

import android.text.TextUtils;

import com.baidu.mapapi.http.HttpClient;
import com.meituan.metrics.traffic.hurl.ConnectionWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncHttpsClient {

    public void get(final String uri, final HttpClient.ProtoResultCallback callback) {
        new Thread() {
            @Override
            public void run() {
                URL url = null;
                try {
                    // serviceUri replaces scheme and host with the "mapservice.url" system
                    // property when it is set, so a local test server can answer.
                    url = new URL(ConfUtil.serviceUri(uri));
                } catch (MalformedURLException e) {
                    callback.onFailed(HttpClient.HttpStateError.INNER_ERROR);
                    return;
                }
                InputStream inputStream = null;
                try {
                    // The connection is passed through the traffic wrapper before the cast.
                    HttpURLConnection conn = (HttpURLConnection) ConnectionWrapper.wrap((url.openConnection()));
                    conn.setRequestMethod("GET");
                    // Allows 10 s to connect and 15 s to read; a timeout raises an IOException and
                    // so ends in NETWORK_ERROR.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(15 * 1000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    // getResponseCode sends the request; any status other than 200, including
                    // redirects, is treated as failure.
                    if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                        inputStream = conn.getInputStream();
                    } else {
                        callback.onFailed(HttpClient.HttpStateError.INNER_ERROR);
                        return;
                    }
                    String content = handleInputStream(inputStream);
                    // A read error inside handleInputStream yields "", so it also lands here as
                    // INNER_ERROR rather than NETWORK_ERROR.
                    if (TextUtils.isEmpty(content)) {
                        callback.onFailed(HttpClient.HttpStateError.INNER_ERROR);
                    } else {
                        callback.onSuccess(content);
                    }
                } catch (IOException e) {
                    callback.onFailed(HttpClient.HttpStateError.NETWORK_ERROR);

                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }

        }.start();
    }

    /**
     * Joins lines with no separator, so a body "a\nb" comes back as "ab"; returns "" for a null
     * stream or any read exception.
     */
    private static String handleInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        String res = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer strBuf = new StringBuffer();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuf.append(line);
            }
            res = strBuf.toString();
        } catch (Exception e) {
            res = "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return res;
    }
}
