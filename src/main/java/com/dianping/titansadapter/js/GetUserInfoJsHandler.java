/*
 * Fetches user info from the registered TitansApi and returns the UserInfoResult through this
 * handler. No arguments are passed to getUserInfo.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansmodel.UserInfoResult;

import org.json.JSONObject;

public class GetUserInfoJsHandler extends DelegatedJsHandler<JSONObject, UserInfoResult> {

    @Override
    public void exec() {
        if (null != TitansApiRegistry.getApi()) TitansApiRegistry.getApi().getUserInfo(this);
    }

    @Override
    public boolean isApiSupported() {
        return null != TitansApiRegistry.getApi();
    }

    @Override
    public int jsHandlerType() {
        // With type code 14 accepted by useNativeHandler the result is 1; otherwise the base class
        // value is used.
        if (null != TitansApiRegistry.getApi() && TitansApiRegistry.getApi().useNativeHandler(14)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
