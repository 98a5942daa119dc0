/*
 * Converts PreloadConfig to and from its stored JSON string through JsonUtils so the storage layer
 * can persist it; the TypeToken supplies the type for deserialization.
 */
package com.sankuai.meituan.android.knb.preload;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.StorageSerializer;
import com.dianping.titans.service.JsonUtils;

public class PreloadConfigConverter implements StorageSerializer<PreloadConfig> {
    @Override
    public PreloadConfig deserialize(String s) {
        return (PreloadConfig) JsonUtils.fromJson(s, new TypeToken<PreloadConfig>() {}.getType());
    }

    @Override
    public String serialize(PreloadConfig preloadConfig) {
        return JsonUtils.toJson(preloadConfig);
    }
}
