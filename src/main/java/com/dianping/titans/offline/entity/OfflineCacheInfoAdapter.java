/*
 * Converts OfflineCacheInfo to and from a JSON string for cip storage: serialize and deserialize
 * only forward to toJson and fromJson, which call JsonUtils.
 */
package com.dianping.titans.offline.entity;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.StorageSerializer;

import com.dianping.titans.service.JsonUtils;

/**
 * Bridges OfflineCacheInfo to the storage serializer: serialize writes a JSON string and
 * deserialize parses it back.
 */
public class OfflineCacheInfoAdapter implements StorageSerializer<OfflineCacheInfo> {

    @Override
    public String serialize(OfflineCacheInfo value) {
        return toJson(value);
    }

    @Override
    public OfflineCacheInfo deserialize(String str) {
        return fromJson(str);
    }

    public OfflineCacheInfo fromJson(String json) {
        // The anonymous TypeToken subclass hands JsonUtils the full target type at runtime.
        return JsonUtils.fromJson(json, new TypeToken<OfflineCacheInfo>() {
        }.getType());

    }


    public String toJson(OfflineCacheInfo offlineCacheInfo) {
        return JsonUtils.toJson(offlineCacheInfo);
    }

}
