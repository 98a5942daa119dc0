/*
 * Calls login on the registered TitansApi and returns the BaseResult to js through this handler.
 * On success it may also publish "Login.Event" to the host. This happens only when the result is a
 * UserInfoResult that asks for notification and the host can publish events.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.EventJsHost;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansmodel.BaseResult;
import com.dianping.titansmodel.UserInfoResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJsHandler extends DelegatedJsHandler<JSONObject, BaseResult> {

    @Override
    public void exec() {
        if (TitansApiRegistry.getApi() != null) {
            TitansApiRegistry.getApi().login(this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return TitansApiRegistry.getApi() != null;
    }

    @Override
    public void successCallback(BaseResult data) {
        // The js caller gets its success result first; the event is published afterwards.
        super.successCallback(data);
        // All three checks must pass; a plain BaseResult, a false notifyLoginEvent or a host that
        // is not an EventJsHost skips the event.
        if (jsHost() instanceof EventJsHost && data instanceof UserInfoResult && ((UserInfoResult) data).notifyLoginEvent) {
            JSONObject json = new JSONObject();
            try {
                json.put("userId", ((UserInfoResult) data).userId);
                json.put("deviceId", ((UserInfoResult) data).deviceId);
            } catch (JSONException ignored) {
            }
            ((EventJsHost) jsHost()).publishEvent("Login.Event", json);
        }
    }

    @Override
    public int jsHandlerType() {
        // Type code 8 controls whether 1 is reported.
        if (TitansApiRegistry.getApi() != null && TitansApiRegistry.getApi().useNativeHandler(8)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
