/*
 * Forwards fingerprint requests with their parsed FingerprintParams to the registered TitansApi;
 * the FingerprintResult comes back through this handler. With no api registered, the handler is
 * unsupported and exec does nothing.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansmodel.FingerprintResult;
import com.dianping.titansmodel.apimodel.FingerprintParams;

public class GetFingerprintJsHandler extends DelegatedJsHandler<FingerprintParams, FingerprintResult> {
    @Override
    public void exec() {
        if (TitansApiRegistry.getApi() != null) {
            TitansApiRegistry.getApi().getFingerprint(args(), this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return TitansApiRegistry.getApi() != null;
    }

    @Override
    public int jsHandlerType() {
        // Asks useNativeHandler about type code 15; only a registered api answering true yields 1.
        if (TitansApiRegistry.getApi() != null && TitansApiRegistry.getApi().useNativeHandler(15)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
