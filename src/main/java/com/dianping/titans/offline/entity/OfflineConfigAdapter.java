package com.dianping.titans.offline.entity;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.aa;

import com.dianping.titans.service.JsonUtils;

/**
 * Bridges OfflineConfigResponse to the aa storage interface: a serializes to JSON and b parses it
 * back.
 */
public class OfflineConfigAdapter implements aa<OfflineConfigResponse> {

    @Override
    public String a(OfflineConfigResponse value) {
        return toJson(value);
    }

    @Override
    public OfflineConfigResponse b(String str) {
        return fromJson(str);
    }

    /**
     * The TypeToken subclass carries the generic type to JsonUtils.
     */
    public OfflineConfigResponse fromJson(String json) {
        return JsonUtils.fromJson(json, new TypeToken<OfflineConfigResponse>() {
        }.getType());

    }


    public String toJson(OfflineConfigResponse offlineConfigResponse) {
        return JsonUtils.toJson(offlineConfigResponse);
    }

}
