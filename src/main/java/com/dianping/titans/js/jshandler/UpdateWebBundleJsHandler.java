/*
 * Requests an offline bundle update for a single scope and group, reusing the listener and trigger
 * logic of UpdateWebBundlesJsHandler.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.offline.entity.OfflineConfigItem;

import java.util.Collections;

import org.json.JSONObject;

public class UpdateWebBundleJsHandler extends UpdateWebBundlesJsHandler {

    @Override
    public void exec() {
        JSONObject data = jsBean().argsJson;

        String scope = data.optString("scope");
        String env = data.optString("env");
        // An empty scope is rejected before the host check. The group may be empty.
        if (TextUtils.isEmpty(scope)) {
            jsCallbackErrorMsg("ill scope");
            return;
        }

        String group = data.optString("group");
        if (jsHost() == null) {
            jsCallbackErrorMsg("no host");
            return;
        }

        OfflineConfigItem item = new OfflineConfigItem();
        item.setScope(scope);
        item.setGroup(group);
        // This listener reports the item's own result later, after triggerBundlesUpdate has
        // already answered the call.
        item.setCallback(genRequestListener());

        triggerBundlesUpdate(Collections.singletonList(item), env);
    }
}
