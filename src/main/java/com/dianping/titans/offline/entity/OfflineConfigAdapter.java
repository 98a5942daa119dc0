/*
 * Converts OfflineConfigResponse to and from JSON for cip storage; serialize and deserialize
 * forward to toJson and fromJson, so storage and direct callers share one JSON format.
 */
package com.dianping.titans.offline.entity;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.StorageSerializer;

import com.dianping.titans.service.JsonUtils;

/**
 * Bridges OfflineConfigResponse to the storage serializer: serialize writes JSON and deserialize parses
 * it back.
 */
public class OfflineConfigAdapter implements StorageSerializer<OfflineConfigResponse> {

    @Override
    public String serialize(OfflineConfigResponse value) {
        return toJson(value);
    }

    @Override
    public OfflineConfigResponse deserialize(String str) {
        return fromJson(str);
    }

    public OfflineConfigResponse fromJson(String json) {
        // An anonymous TypeToken subclass carries OfflineConfigResponse as a runtime Type, which
        // JsonUtils uses to pick the target class.
        return JsonUtils.fromJson(json, new TypeToken<OfflineConfigResponse>() {
        }.getType());

    }


    public String toJson(OfflineConfigResponse offlineConfigResponse) {
        return JsonUtils.toJson(offlineConfigResponse);
    }

}
