/*
 * Shows a toast with the page's content text, then acknowledges the call.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.js.JsHost;
import com.sankuai.meituan.android.knb.util.ToastUtil;

public class ToastJsHandler extends BaseJsHandler {

    @Override
    public void exec() {

        String toast = jsBean().argsJson.optString("content");
        int duration = jsBean().argsJson.optInt("duration");
        JsHost jsHost = jsHost();
        // Without a host no toast is shown, but the callback still runs.
        if (jsHost != null) {
            // Only a duration of exactly 1 gives a long toast. A missing duration reads as 0, and
            // it and any other value give a short one.
            if (duration == 1) {
                ToastUtil.showLongToast(jsHost.getActivity(), toast);
            } else {
                ToastUtil.showShortToast(jsHost.getActivity(), toast);
            }
        }
        jsCallback();
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
