/*
 * Registers this handler with the host for the named action and acknowledges the call at once. A
 * missing action is passed as an empty string.
 */
package com.dianping.titans.js.jshandler;

public class SubscribeJsHandler extends BaseJsHandler {

    @Override
    public void exec() {

        String action = jsBean().argsJson.optString("action");
        jsHost().subscribe(action, this);
        jsCallback();
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
