/*
 * Passes the bind-account call from js, with its parsed BindAccountParams, to the registered
 * TitansApi and uses itself as the result callback. With no api registered, it reports unsupported
 * and exec does nothing.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansmodel.apimodel.BindAccountParams;

public class BindJsHandler extends DelegatedJsHandler<BindAccountParams, Object> {

    @Override
    public void exec() {
        if (null != TitansApiRegistry.getApi()) TitansApiRegistry.getApi().bindAccount(args(), this);
    }

    @Override
    public boolean isApiSupported() {
        return null != TitansApiRegistry.getApi();
    }

    @Override
    public int jsHandlerType() {
        // Type code 7 is put to useNativeHandler; if it agrees, the handler reports 1, otherwise
        // the base class decides.
        if (null != TitansApiRegistry.getApi() && TitansApiRegistry.getApi().useNativeHandler(7)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
