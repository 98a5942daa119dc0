/*
 * Reads a stored string for the key the page passes and answers with an object holding it under
 * "value". If PublishHelper reports a transformer, the lookup goes through it; otherwise it reads
 * local storage directly.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.sankuai.meituan.android.knb.multiprocess.PublishHelper;

import org.json.JSONObject;

public class GetStorageJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        String key = jsBean().argsJson.optString("key");

        if (TextUtils.isEmpty(key)) {
            jsCallbackErrorMsg("empty key");
            return;
        }

        JSONObject json = new JSONObject();

        try {
            String value;
            if (PublishHelper.hasTransformer()) {
                JSONObject param = new JSONObject();
                param.put("storeKey", key);
                param.put("type", 0);
                value = PublishHelper.transformJson(param);
            } else {
                value = StorageUtil.getValue(jsHost().getContext(), key);
            }
            // An empty string and a missing value both map to JSON null.
            if (TextUtils.isEmpty(value)) {
                json.put("value", JSONObject.NULL);
            } else {
                json.put("value", value);
            }
        } catch (Exception ignored) {
        }
        jsCallback(json);
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
