/*
 * Runs the inherited scheme-opening exec first, and only after it returns finishes the js host.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.jshandler.OpenSchemeJsHandler;

/**
 * 打开 scheme 后结束当前宿主页面
 */
public class JumpToSchemeJsHandler extends OpenSchemeJsHandler {

    @Override
    public void exec() {
        super.exec();
        jsHost().finish();
    }

}
