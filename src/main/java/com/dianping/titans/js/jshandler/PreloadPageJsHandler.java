/*
 * Asks the shared preload controller to fetch a named page with the level, minimum level and
 * optional query the page supplies. It then answers with a plain success or the controller's error
 * message. Arguments are checked in order (level, minLevel, name), and the first missing or bad
 * one ends the call with its own error before any fetch starts.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.preload.PreloadBase;
import com.sankuai.meituan.android.knb.preload.PreloadController;

import org.json.JSONObject;

public class PreloadPageJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        JSONObject args = jsBean().argsJson;
        if (args == null) {
            jsCallbackErrorMsg("no args");
        } else {
            int level;
            try {
                String levelText = args.optString("level");
                if (TextUtils.isEmpty(levelText)) {
                    jsCallbackErrorMsg("no level");
                    return;
                }
                // Both levels arrive as strings: "3" parses to 3, while "3.5" or "x" throws and
                // reports the matching error.
                level = Integer.parseInt(levelText);
            } catch (Exception e) {
                jsCallbackErrorMsg("level error");
                return;
            }
            int minLevel;
            try {
                String minStr = args.optString("minLevel");
                if (TextUtils.isEmpty(minStr)) {
                    jsCallbackErrorMsg("no minLevel");
                    return;
                }
                minLevel = Integer.parseInt(minStr);
            } catch (Exception e) {
                jsCallbackErrorMsg("minLevel error");
                return;
            }
            String name = args.optString("name");
            if (TextUtils.isEmpty(name)) {
                jsCallbackErrorMsg("no name");
                return;
            }
            JSONObject data = args.optJSONObject("query");
            // The application context is passed rather than the host's. The answer comes later
            // through the callback, and the false flag and query go to the controller as given.
            PreloadController.getInstance().fetchPage(jsHost().getContext().getApplicationContext(), level, minLevel, name, false, data, new PreloadController.Callback2() {
                @Override
                public void onSuccess(PreloadBase preloadBase) {
                    jsCallback();
                }

                @Override
                public void onError(String errorMsg) {
                    jsCallbackErrorMsg(errorMsg);
                }
            });
        }
    }
}
