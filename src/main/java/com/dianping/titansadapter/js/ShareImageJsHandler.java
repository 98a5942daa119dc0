/*
 * Passes the raw argsJson to the registered api's shareImage. The ChannelResult is returned
 * through this handler.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansmodel.ChannelResult;

import org.json.JSONObject;

/**
 * 直接调用 TitansApi 的 shareImage 进行分享
 */
public class ShareImageJsHandler extends DelegatedJsHandler<JSONObject, ChannelResult> {

    @Override
    public void exec() {
        // The untyped argsJson is passed, so the api reads image-share fields itself.
        if (null != TitansApiRegistry.getApi()) TitansApiRegistry.getApi().shareImage(jsBean().argsJson, this);
    }

    @Override
    public boolean isApiSupported() {
        return null != TitansApiRegistry.getApi();
    }

    @Override
    public int jsHandlerType() {
        // Type code 21 determines whether 1 is reported.
        if (null != TitansApiRegistry.getApi() && TitansApiRegistry.getApi().useNativeHandler(21)) {
            return 1;
        }
        return super.jsHandlerType();
    }

}
