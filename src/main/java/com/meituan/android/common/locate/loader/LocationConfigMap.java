/*
 * Backs LocationConfig with a HashMap, so setting a key again overwrites it. An absent key reads
 * as null, which loaders treat as unset through TextUtils.isEmpty.
 */
package com.meituan.android.common.locate.loader;

import java.util.HashMap;
import java.util.Map;

import com.meituan.android.common.locate.LocationConfig;

public class LocationConfigMap
        implements LocationConfig {
    private Map<String, String> values = new HashMap<>();

    @Override
    public void setValue(String key, String value) {
        if (this.values == null) {
            return;
        }
        this.values.put(key, value);
    }

    @Override
    public String getValue(String key) {
        return this.values.get(key);
    }
}
