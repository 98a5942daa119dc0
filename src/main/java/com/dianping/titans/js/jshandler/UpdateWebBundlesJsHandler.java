/*
 * Asks the offline manager to update one or more web bundles and reports the results to the page.
 * exec turns each entry of the "data" array into an OfflineConfigItem. All items share one
 * completion listener, and exec passes the list and the environment to triggerBundlesUpdate. That
 * method submits the update and answers the call at once. Each listener call later sends its own
 * result with status, errorCode, errMsg, scope and group. Subclasses reuse genRequestListener and
 * triggerBundlesUpdate for other argument shapes.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.offline.OfflineManager;
import com.dianping.titans.offline.entity.OfflineConfigItem;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateWebBundlesJsHandler extends BaseJsHandler {

    /**
     * The listener maps a null throwable to status "success", errorCode 0 and errMsg "succeed".
     * Any throwable gives status "failed", errorCode 2019 and the throwable's message.
     */
    protected OfflineConfigItem.ConfigCallback genRequestListener() {
        return new OfflineConfigItem.ConfigCallback() {

            @Override
            public void onComplete(OfflineConfigItem config, Throwable e) {

                try {
                    JSONObject object = new JSONObject();

                    int errorCode = 0;
                    String errMsg = "succeed";
                    if (e != null) {
                        errorCode = 2019;
                        errMsg = e.getMessage();
                        object.put("status", "failed");
                    } else {
                        object.put("status", "success");
                    }

                    object.put("errMsg", errMsg);
                    object.put("errorCode", errorCode);
                    object.put("scope", config.getScope());
                    object.put("group", config.getGroup());
                    // Each onComplete call sends one result carrying the completed item's scope
                    // and group.
                    jsCallback(object);
                } catch (Throwable ignore) { }
            }
        };
    }

    protected void triggerBundlesUpdate(List<OfflineConfigItem> configs, String env) {
        JSONObject object = new JSONObject();
        try {
            // Any env other than exactly "production", including an empty one, passes true as the
            // second argument.
            OfflineManager.getInstance().submitUpdate(configs, !"production".equals(env));
            // After a submit that does not throw, the page gets a plain acknowledgement.
            jsCallback();
            object.put("status", "fail");
            object.put("errMsg", "not start update");
            object.put("errorCode", 2003);
        } catch (Exception e) {
            jsCallback(object);
        }
    }

    @Override
    public void exec() {
        // Checks the host first. The single-bundle subclass checks the scope before the host.
        if (jsHost() == null) {
            jsCallbackErrorMsg("no host");
            return;
        }

        JSONObject data = jsBean().argsJson;

        JSONArray dataArray = data.optJSONArray("data");
        // A missing or non-array "data" reads as size 0 and is rejected with "no data".
        int dataArraySize = dataArray == null ? 0 : dataArray.length();
        if (dataArraySize == 0) {
            jsCallbackErrorMsg("no data");
            return;
        }

        // One listener serves all items. Each result names its item's scope and group, so the page
        // can tell them apart.
        OfflineConfigItem.ConfigCallback callback = genRequestListener();

        List<OfflineConfigItem> itemList = new LinkedList<OfflineConfigItem>();
        String env = data.optString("env");

        for (int i = 0; i < dataArraySize; i++) {
            JSONObject info = dataArray.optJSONObject(i);
            OfflineConfigItem item = new OfflineConfigItem();
            item.setScope(info.optString("scope"));
            item.setGroup(info.optString("group"));
            item.setCallback(callback);
            itemList.add(item);
        }

        triggerBundlesUpdate(itemList, env);
    }

}
