/*
 * Hands the host's result JSON back to the page, or, when the host has none, a fail object with
 * errorCode "-200" and the string "null" as errorMsg, so the script always gets a reply.
 */
package com.dianping.titans.js.jshandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetResultJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        JSONObject res = jsHost().getResultJson();

        if (res != null) {
            jsCallback(res);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("errorCode", "-200");
                json.put("status", "fail");
                json.put("errorMsg", "null");
            } catch (JSONException e) {
            }
            jsCallback(json);
        }
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
