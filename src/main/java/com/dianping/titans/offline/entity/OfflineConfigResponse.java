/*
 * Server reply for offline config: the looperTime poll interval plus the OfflineConfigItem list
 * read from the "config" key, null when that key is absent.
 */
package com.dianping.titans.offline.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 离线配置文件，服务端返回
 */
public final class OfflineConfigResponse {

    @Expose
    @SerializedName("looperTime")
    int looperTime; //轮询间隔

    @Expose
    @SerializedName("config")
    List<OfflineConfigItem> configs;

    public List<OfflineConfigItem> getConfigs() {
        return configs;
    }

    public int getLooperTime() {
        return looperTime;
    }

}
