/*
 * Sends debug log events as a JSON POST to a remote endpoint, but only while the enabled flag is
 * set and less than four hours have passed since enabledTime. log first checks isEnabled, then
 * reads app and device identity from AppInfo and picks one of two base URLs by appId. It then
 * builds a Retrofit client through RetrofitFactory and runs the call synchronously on the calling
 * thread. The single instance comes from a holder class, created when getInstance first touches
 * it.
 */
package com.sankuai.titans;

import android.util.Log;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import org.json.JSONObject;

public final class Debugger {
    private boolean enabled = false;
    private long enabledTime = 0;

    private final String apiBaseUrl = "https://m.sankuai.com/api/";
    private final String gatewayUrl = "https://portal-portm.meituan.com/knb/gateway/";

    private Debugger() {
    }

    public static Debugger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isEnabled() {
        // Elapsed milliseconds since enabledTime; while enabledTime is 0 this equals the current
        // epoch time, far past the limit.
        long diff = System.currentTimeMillis() - enabledTime;
        // 四小时之后失效
        if (diff >= (4 * 60 * 60 * 1000)) {
            // The limit is 4 * 60 * 60 * 1000 = 14,400,000 ms; once reached, the flag is cleared
            // and stays false on later calls.
            enabled = false;
        }

        return enabled;
    }

    public Response log(int level, String event, JSONObject payload) {
        if (!isEnabled()) {
            // Null is returned both when disabled and when the request fails.
            return null;
        }

        AppInfo appInfo = AppInfo.getInstance();
        String appId = appInfo.getAppId();
        String deviceId = appInfo.getDeviceId();
        String appVersion = appInfo.getAppVersion();

        try {
            // 根据 appId 确定上报地址
            boolean isOffline = appId.endsWith("0");
            // An appId ending in 0 posts to the gateway URL; any other ending posts to the API
            // base URL.
            String baseUrl = isOffline ? gatewayUrl : apiBaseUrl;

            Retrofit retrofit = RetrofitFactory.createRetrofit(baseUrl);

            JSONObject bodyData = new JSONObject();
            bodyData.put("deviceId", deviceId);
            bodyData.put("level", level);
            bodyData.put("event", event);
            bodyData.put("appId", appId);
            bodyData.put("appVersion", appVersion);
            bodyData.put("payload", payload);

            HttpAPI service = retrofit.create(HttpAPI.class);
            // @Url makes this relative path resolve against the base URL chosen above.
            Call<Object> data = service.postLog("debug/log", bodyData);
            // execute blocks until the response arrives, so log must not be called on Android's
            // main thread.
            return data.execute();
        } catch (Throwable th) {
            // Any failure, whether JSON building or network, is logged here and falls through to
            // return null.
            Log.e("Network Error", th.getMessage());
        }

        return null;
    }

    public interface HttpAPI {
        @POST
        Call<Object> postLog(@Url String url, @Body JSONObject data);
    }

    private static class InstanceHolder {
        static final Debugger INSTANCE = new Debugger();
    }
}
