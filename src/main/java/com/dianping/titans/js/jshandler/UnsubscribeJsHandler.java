/*
 * Removes the host's subscription for the named action, undoing SubscribeJsHandler, and
 * acknowledges the call at once.
 */
package com.dianping.titans.js.jshandler;

public class UnsubscribeJsHandler extends BaseJsHandler {

    @Override
    public void exec() {

        String action = jsBean().argsJson.optString("action");
        jsHost().unsubscribe(action);
        jsCallback();
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
