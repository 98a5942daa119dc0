/*
 * Describes one push HTTP request: target URL, JSON body, connection setup and an enabled switch.
 */
package com.dianping.base.push.pushservice;

import java.net.HttpURLConnection;

import org.json.JSONObject;

interface PushRequest {

    public String getUrl();

    public JSONObject getPayload();

    public void configureConnection(HttpURLConnection conn);

    public void setEnabled(boolean enabled);
}
