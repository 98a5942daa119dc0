package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansadapter.TitansApi;
import com.dianping.titansmodel.BaseResult;

import org.json.JSONObject;

/**
 * Stops location updates on the registered TitansApi and answers js at once, since stopLocating
 * returns nothing and takes no callback. Success carries an empty BaseResult, and a missing api
 * fails with errorCode -1.
 */
public class StopLocatingJsHandler extends DelegatedJsHandler<JSONObject, BaseResult> {

    @Override
    public void exec() {
        // One result object serves both branches; only the failure branch sets a code.
        BaseResult result = new BaseResult();
        TitansApi mTitansApi = TitansApiRegistry.getApi();
        if (null != mTitansApi) {
            // The success callback is sent right after stopLocating returns, without waiting for
            // any confirmation.
            mTitansApi.stopLocating();
            successCallback(result);
        } else {
            result.errorCode = -1;
            failCallback(result);
        }
    }

    @Override
    public boolean isApiSupported() {
        return null != TitansApiRegistry.getApi();
    }

    @Override
    public int jsHandlerType() {
        // Type code 12 controls whether 1 is returned.
        if (null != TitansApiRegistry.getApi() && TitansApiRegistry.getApi().useNativeHandler(12)) {
            return 1;
        }
        return super.jsHandlerType();
    }

    @Override
    protected String getApiVersion() {
        // Matches the version declared by GetLocationJsHandler.
        return "1.2.0";
    }

}
