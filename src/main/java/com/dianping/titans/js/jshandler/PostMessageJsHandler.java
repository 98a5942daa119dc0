/*
 * Forwards a typed message and its data object from the page to the host when the host can receive
 * messages; otherwise it answers with an error naming the type. No callback is sent on success.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.js.JsMessageHost;

import org.json.JSONObject;

public class PostMessageJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        JSONObject args = jsBean().argsJson;
        if (args == null) {
            jsCallbackErrorMsg("no args");
            return;
        }
        String type = args.optString("type");
        if (jsHost() instanceof JsMessageHost) {
            ((JsMessageHost) jsHost()).postMessage(type, args.optJSONObject("data"));
        } else {
            jsCallbackErrorMsg("illegal type [" + type + "]");
        }
    }
}
