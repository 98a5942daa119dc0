/*
 * Stores a key/value pair at a given level, either by passing a JSON message to PublishHelper when
 * a transformer exists or by saving it locally through StorageUtils.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtils;
import com.sankuai.meituan.android.knb.multiprocess.PublishHelper;

import org.json.JSONObject;

public class SetStorageJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        String key = jsBean().argsJson.optString("key");
        if (TextUtils.isEmpty(key)) {
            jsCallbackErrorMsg("empty key");
            return;
        }

        String value = jsBean().argsJson.optString("value");
        // A missing level defaults to 0, and a missing value is stored as an empty string.
        int level = jsBean().argsJson.optInt("level");
        try {
            if (PublishHelper.hasTransformer()) {
                JSONObject json = new JSONObject();
                json.put("storeLevel", level);
                json.put("storeKey", key);
                json.put("storeValue", value);
                json.put("type", 1);  // 设置storage
                PublishHelper.transformJson(json);
            } else {
                StorageUtils.save(jsHost().getContext(), key, value, level);
            }
        }catch (Throwable t) {
        }
        // Any throwable from either store path is swallowed, so the page is told of success
        // whenever the key is non-empty.
        jsCallback();
    }
}
