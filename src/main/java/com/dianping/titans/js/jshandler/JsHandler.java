package com.dianping.titans.js.jshandler;

import android.content.Intent;

import com.dianping.titans.js.JsBean;
import com.dianping.titans.js.JsHost;

/**
 * One call from the page to the app, run by the JS bridge.
 */
public interface JsHandler {

    /**
     * Receives the activity result of a screen a handler opened.
     */
    interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    JsHost jsHost();

    JsBean jsBean();

    /**
     * Checks the call and runs it, or answers the page with the reason it can't run.
     */
    void doExec();

    void exec();

    void setJsHandlerVerifyStrategy(JsHandlerVerifyStrategy strategy);

    void setJsHandlerReportStrategy(JsCallObserver observer);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
