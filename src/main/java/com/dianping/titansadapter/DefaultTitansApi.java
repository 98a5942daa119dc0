/*
 * Defaults for six of the TitansApi methods, so a subclass only has to write the other ten, from
 * share to getFingerprint. The location, dispatch and share-image defaults do nothing and never
 * invoke their callback.
 */
package com.dianping.titansadapter;

import com.dianping.titans.js.JsResult;
import com.dianping.titans.js.ResultCallback;
import com.dianping.titansmodel.ChannelResult;

import org.json.JSONObject;

/**
 * Titans Api 的默认实现类
 */
public abstract class DefaultTitansApi implements TitansApi {

    /**
     * Returning true for every apiType means each handler in the js package that asks
     * useNativeHandler reports 1 from jsHandlerType.
     */
    @Override
    public boolean useNativeHandler(int apiType) {
        return true;
    }

    @Override
    public boolean useWebHandler(int apiType) {
        return false;
    }

    @Override
    public void stopLocating() {
    }


    @Override
    public void getLocation(JSONObject data, ResultCallback<JsResult> cb) {

    }

    @Override
    public void dispatchAction(int action, JSONObject data, ResultCallback<JsResult> cb) {
    }

    @Override
    public void shareImage(JSONObject data, ResultCallback<ChannelResult> cb) {
    }
}
