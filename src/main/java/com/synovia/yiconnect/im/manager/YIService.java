/*
 * Keeps one YIService per service id in a concurrent map and connects the app to that service.
 * connectWithService saves the id, starts YIPushService, asks PushConnectionManager to connect
 * with the given config and callback, and then signs up through ImApi. It reads
 * YIConfig.applicationContext, so YIConfig.initialize must have succeeded first.
 */
package com.synovia.yiconnect.im.manager;

import android.content.Intent;

import com.synovia.yiconnect.im.api.ImApi;
import com.synovia.yiconnect.im.bean.YIConnectServiceConfig;
import com.synovia.yiconnect.im.common.AppPreferences;
import com.synovia.yiconnect.im.common.CommonUtil;
import com.synovia.yiconnect.im.common.YILogger;

import java.util.concurrent.ConcurrentHashMap;

public class YIService
{
    private String mServiceId;

    static ConcurrentHashMap<String, YIService> clients = new ConcurrentHashMap<String, YIService>();

    public static YIService getInstance(String serviceId)
    {
        if (CommonUtil.isEmpty(serviceId))
        {
            throw new IllegalArgumentException("mSerivceId cannot be null.");
        }

        YIService client = clients.get(serviceId);
        if (client != null)
        {
            return client;
        }

        YIService newClient = new YIService(serviceId);
        // If two threads miss the lookup at once, putIfAbsent keeps whichever object was stored
        // first, so every caller gets the same instance for an id.
        YIService oldClient = clients.putIfAbsent(serviceId, newClient);
        return oldClient != null ? oldClient : newClient;
    }

    private YIService(String serviceId)
    {
        this.mServiceId = serviceId;
    }

    public void connectWithService(YIConnectServiceConfig config, YIServiceCallback callback)
    {
        CommonUtil.saveServiceId(mServiceId);
        AppPreferences.getInstance().putString("serviceId", mServiceId);
        Intent intent = new Intent(YIConfig.applicationContext, YIPushService.class);
        YIConfig.applicationContext.startService(intent);
        YILogger.error("connectWithService.");

        PushConnectionManager.getInstance(YIConfig.applicationContext).connectWithService(config, callback);
        ImApi.signUp(mServiceId);
    }

}
