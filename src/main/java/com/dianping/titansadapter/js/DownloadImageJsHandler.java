/*
 * Sends image-download requests, parsed as CompressParams, to the registered TitansApi, with this
 * handler receiving the result. Support and exec both depend on an api being registered.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansmodel.apimodel.CompressParams;

/**
 * 图片下载接口
 */
public class DownloadImageJsHandler extends DelegatedJsHandler<CompressParams, Object> {

    @Override
    public void exec() {
        if (null != TitansApiRegistry.getApi()) TitansApiRegistry.getApi().downloadImage(args(), this);
    }

    @Override
    public boolean isApiSupported() {
        return null != TitansApiRegistry.getApi();
    }

    @Override
    public int jsHandlerType() {
        // Uses type code 10; a false answer or an empty registry defers to the base class.
        if (null != TitansApiRegistry.getApi() && TitansApiRegistry.getApi().useNativeHandler(10)) {
            return 1;
        }
        return super.jsHandlerType();
    }

}
