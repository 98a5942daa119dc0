/*
 * Support and exec both require an api in TitansApiRegistry; with none registered, exec returns
 * without any callback. The upload result comes back as a plain Object through this handler.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansmodel.apimodel.LocalIdsParams;

/**
 * 直接调用 TitansApi 的 uploadPhoto 上传图片
 */
public class UploadPhotoJsHandler extends DelegatedJsHandler<LocalIdsParams, Object> {

    @Override
    public void exec() {
        // args() supplies the parsed LocalIdsParams for the request.
        if (null != TitansApiRegistry.getApi()) TitansApiRegistry.getApi().uploadPhoto(args(), this);
    }

    @Override
    public boolean isApiSupported() {
        return null != TitansApiRegistry.getApi();
    }

    @Override
    public int jsHandlerType() {
        // Type code 22 decides whether 1 is reported; otherwise the base class decides.
        if (null != TitansApiRegistry.getApi() && TitansApiRegistry.getApi().useNativeHandler(22)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
