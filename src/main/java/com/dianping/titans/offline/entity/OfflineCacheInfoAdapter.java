package com.dianping.titans.offline.entity;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.aa;

import com.dianping.titans.service.JsonUtils;

/**
 * Bridges OfflineCacheInfo to the aa storage interface: a serializes to a JSON string and b parses
 * it back.
 */
public class OfflineCacheInfoAdapter implements aa<OfflineCacheInfo> {

    @Override
    public String a(OfflineCacheInfo value) {
        return toJson(value);
    }

    @Override
    public OfflineCacheInfo b(String str) {
        return fromJson(str);
    }

    /**
     * The anonymous TypeToken subclass keeps the full type for JsonUtils at runtime.
     */
    public OfflineCacheInfo fromJson(String json) {
        return JsonUtils.fromJson(json, new TypeToken<OfflineCacheInfo>() {
        }.getType());

    }


    public String toJson(OfflineCacheInfo offlineCacheInfo) {
        return JsonUtils.toJson(offlineCacheInfo);
    }

}
