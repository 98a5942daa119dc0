/*
 * Serializable response holding a status, an untyped data map and an error.
 */
package com.meituan.passport.pojo;

import android.support.annotation.RestrictTo;

import java.io.Serializable;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class YodaResult implements Serializable {
    public int status;
    public Map<String, Object> data;
    public YodaError error;

    /**
     * Returns null when data is null or lacks the key; the cast to T is unchecked.
     */
    public <T> T getValue(String key) {
        if (data != null) {
            return (T)data.get(key);
        }
        return null;
    }

}
