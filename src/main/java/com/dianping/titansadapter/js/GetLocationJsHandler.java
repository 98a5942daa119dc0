/*
 * Passes location requests to TitansApi.getLocation and receives a JsResult through this handler.
 * It declares its own api version.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.JsResult;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansadapter.TitansApi;

import org.json.JSONObject;

public class GetLocationJsHandler extends DelegatedJsHandler<JSONObject, JsResult> {

    @Override
    public void exec() {
        // The api is read from the registry once, so the null check and the call use the same
        // instance.
        final TitansApi mTitansApi = TitansApiRegistry.getApi();
        // The raw argsJson is passed, not a typed args() object, so the api parses location
        // options itself.
        if (null != mTitansApi) mTitansApi.getLocation(jsBean().argsJson, this);
    }

    @Override
    public boolean isApiSupported() {
        return null != TitansApiRegistry.getApi();
    }

    @Override
    public int jsHandlerType() {
        // Type code 11 controls whether 1 is returned.
        if (null != TitansApiRegistry.getApi() && TitansApiRegistry.getApi().useNativeHandler(11)) {
            return 1;
        }
        return super.jsHandlerType();
    }

    @Override
    protected String getApiVersion() {
        // The same string as knbVersion in TitansInitializer.
        return "1.2.0";
    }

}
