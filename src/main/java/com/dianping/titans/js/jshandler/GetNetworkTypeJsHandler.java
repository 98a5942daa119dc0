/*
 * Reports the active network's ConnectivityManager type and subtype as integers. An empty object
 * is returned when there is no active network or the lookup fails.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

public class GetNetworkTypeJsHandler extends BaseJsHandler {
    public int jsHandlerType() {
        return 1;
    }

    public void exec() {
        JSONObject result = new JSONObject();
        try {
            ConnectivityManager cm = (ConnectivityManager) jsHost().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    // These are raw platform constants, for example ConnectivityManager.TYPE_WIFI
                    // or TYPE_MOBILE. Mapping them to names is left to the script.
                    result.put("type", info.getType());
                    result.put("subType", info.getSubtype());
                }
            }
        } catch (Exception e) {
        }
        jsCallback(result);
    }
}
