/*
 * Base for request parameter objects: subclasses supply typed values through ClickActionFactory
 * fields, while callers may append extra key/value pairs to three lists for the general extra map,
 * the query map and the field map. Each get*Map method validates with checkParams, fills a new
 * HashMap from its extra list and then lets a subclass hook add entries. lockParams locks every
 * extra factory, then the subclass's own factories through lockSubParams.
 */
package com.meituan.passport.pojo.request;

import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.meituan.passport.clickaction.ClickActionFactory;
import com.meituan.passport.pojo.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RequestParams {
    /**
     * Each list is created on first add; null means no extras of that kind.
     */
    List<KeyValue> extraParamList;
    List<KeyValue> extraQueryParamList;
    List<KeyValue> extraFieldParamList;

    /**
     * Linear search returning the first factory whose key matches; only extraParamList is
     * searched, and null comes back when nothing matches.
     */
    public final ClickActionFactory<String> getExtraParam(String key) {
        if (extraParamList != null) {
            for (KeyValue keyValue : extraParamList) {
                if (TextUtils.equals(key, keyValue.key)) {
                    return keyValue.value;
                }
            }
        }
        return null;
    }

    /**
     * Empty or null keys and null values are dropped silently; duplicate keys are all kept, and in
     * the built map the later one wins.
     */
    public final void addExtraParam(String key, ClickActionFactory<String> value) {
        if ((TextUtils.isEmpty(key)) || value == null) {
            return;
        }
        if (extraParamList == null) {
            extraParamList = new ArrayList<>();
        }
        extraParamList.add(new KeyValue(key, value));
    }

    public final void addExtraQueryParam(String key, ClickActionFactory<String> value) {
        if ((TextUtils.isEmpty(key)) || value == null) {
            return;
        }
        if (extraQueryParamList == null) {
            extraQueryParamList = new ArrayList<>();
        }
        extraQueryParamList.add(new KeyValue(key, value));
    }

    public final void addExtraFieldParam(String key, ClickActionFactory<String> value) {
        if ((TextUtils.isEmpty(key)) || value == null) {
            return;
        }
        if (extraFieldParamList == null) {
            extraFieldParamList = new ArrayList<>();
        }
        extraFieldParamList.add(new KeyValue(key, value));
    }

    //    校验成功才返回option
    public final Map<String, Object> getQueryMap() {
        if (!checkParams()) {
            return null;
        }

        Map<String, Object> options = new HashMap<>();

        if (extraQueryParamList != null) {
            for (KeyValue keyValue : extraQueryParamList) {
                // getValue is read at build time, not when the pair was added; a null value is
                // dropped by putParams.
                putParams(options, keyValue.key, keyValue.value.getValue());
            }
        }

        // The subclass hook runs after the extras, so its entries replace extras with the same
        // key.
        addQueryMap(options);

        return options;
    }

    //    校验成功才返回option
    public final Map<String, Object> getExtraMap() {
        if (!checkParams()) {
            return null;
        }

        Map<String, Object> options = new HashMap<>();

        if (extraParamList != null) {
            for (KeyValue keyValue : extraParamList) {
                putParams(options, keyValue.key, keyValue.value.getValue());
            }
        }

        addExtraMap(options);

        return options;
    }

    //    校验成功才返回option
    public final Map<String, Object> getFieldMap() {
        if (!checkParams()) {
            return null;
        }

        Map<String, Object> options = new HashMap<>();

        if (extraFieldParamList != null) {
            for (KeyValue keyValue : extraFieldParamList) {
                putParams(options, keyValue.key, keyValue.value.getValue());
            }
        }

        addFieldMap(options);
        return options;
    }

    /**
     * Hooks called by the matching get*Map after extras are copied; the default adds nothing.
     */
    protected void addQueryMap(Map<String, Object> params) {

    }

    protected void addExtraMap(Map<String, Object> params) {

    }

    protected void addFieldMap(Map<String, Object> params) {

    }

    /**
     * Default accepts everything; subclasses with required factories override it.
     */
    public boolean checkParams() {
        return true;
    }

    /**
     * Hook for lockParams to lock a subclass's own factories; it runs after all extras are locked.
     */
    protected void lockSubParams() {

    }

    /**
     * Null maps and null values are skipped, so no key is ever mapped to null and an existing
     * entry stays.
     */
    protected final void putParams(Map<String, Object> params, String key, Object val) {
        if (params != null && val != null) {
            params.put(key, val);
        }
    }

    //    锁定源抽象
    public final void lockParams() {
        if (extraParamList != null) {
            for (KeyValue keyValue : extraParamList) {
                keyValue.value.lock();
            }
        }
        if (extraQueryParamList != null) {
            for (KeyValue keyValue : extraQueryParamList) {
                keyValue.value.lock();
            }
        }
        if (extraFieldParamList != null) {
            for (KeyValue keyValue : extraFieldParamList) {
                keyValue.value.lock();
            }
        }
        lockSubParams();
    }
}
