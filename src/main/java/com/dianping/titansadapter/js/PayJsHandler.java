/*
 * Sends payment requests with parsed PayParams to the registered TitansApi, which reports back
 * through this handler.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansmodel.apimodel.PayParams;

public class PayJsHandler extends DelegatedJsHandler<PayParams, Object> {

    @Override
    public void exec() {
        if (null != TitansApiRegistry.getApi()) TitansApiRegistry.getApi().pay(args(), this);
    }

    @Override
    public boolean isApiSupported() {
        return null != TitansApiRegistry.getApi();
    }

    @Override
    public int jsHandlerType() {
        // Unlike the other handlers here, the fallback is the constant 2 instead of
        // super.jsHandlerType.
        if (null != TitansApiRegistry.getApi() && TitansApiRegistry.getApi().useNativeHandler(17)) {
            return 1;
        }
        return 2;
    }

}
