/*
 * Asks the registered TitansApi for city info and returns the CityInfoResult through this handler.
 * The JSONObject arguments are not passed on, because getCityInfo takes only the callback.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansmodel.CityInfoResult;

import org.json.JSONObject;

public class GetCityInfoJsHandler extends DelegatedJsHandler<JSONObject, CityInfoResult> {

    @Override
    public void exec() {
        if (null != TitansApiRegistry.getApi()) TitansApiRegistry.getApi().getCityInfo(this);
    }

    @Override
    public boolean isApiSupported() {
        return null != TitansApiRegistry.getApi();
    }

    @Override
    public int jsHandlerType() {
        // Type code 13 decides whether 1 is reported; otherwise the base class value is used.
        if (null != TitansApiRegistry.getApi() && TitansApiRegistry.getApi().useNativeHandler(13)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
