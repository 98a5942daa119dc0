/*
 * One offline cache config entry from the server response: scope and group identify it, and
 * interval, switcher, diff, forceUpdate and expireTime tune its refresh, with field defaults that
 * stay in place when the JSON omits a key.
 */
package com.dianping.titans.offline.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

/**
 * 离线缓存配置item
 */

public class OfflineConfigItem {

    @Expose
    @SerializedName("scope")
    private String scope;
    @Expose
    @SerializedName("group")
    private String group;
    @Expose
    @SerializedName("interval")
    private long interval= TimeUnit.HOURS.toMillis(6); //缓存有效时长,默认6小时
    @Expose
    @SerializedName("switcher")
    private boolean switcher = true; //是否开启缓存
    @Expose
    @SerializedName("diff")
    private boolean diff = false;  //是否diff更新

    @Expose
    private long lastUpdate = 0; //上次更新时间戳

    @Expose
    @SerializedName("forceUpdate")
    private boolean forceUpdate = false;  //是否强制更新

    @Expose
    @SerializedName("expireTime")
    private long expireTime = TimeUnit.DAYS.toMillis(15); //缓存过期时间,默认15天

    /**
     * Receives the item and a Throwable once work on that item ends.
     */
    public interface ConfigCallback {
        void onComplete(OfflineConfigItem item, Throwable e);
    }

    ConfigCallback callback;

    //可能为null
    public String getScope() {
        return scope;
    }

    //可能为null
    public void setScope(String scope) {this.scope = scope;}

    //可能为null
    public String getGroup() {
        return group;
    }

    //可能为null
    public void setGroup(String group) {this.group = group;}

    public boolean isSwitcher() {
        return switcher;
    }

    public boolean isDiff() {
        return diff;
    }

    public ConfigCallback getCallback() {
        return callback;
    }

    public void setCallback(ConfigCallback callback) {
        this.callback = callback;
    }

}
