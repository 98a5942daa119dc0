/*
 * Removes the offline bundle stored for the given scope and acknowledges the call. A missing scope
 * is passed as an empty string.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.offline.OfflineManager;

public class UnregisterServiceWorkerJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String scope = jsBean().argsJson.optString("scope");
        OfflineManager.getInstance().removeBundle(scope);
        jsCallback();
    }
}
