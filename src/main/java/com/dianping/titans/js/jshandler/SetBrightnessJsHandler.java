/*
 * Sets the current window's screen brightness from the "value" argument and returns either success
 * or an error message to the page.
 */
package com.dianping.titans.js.jshandler;

import android.view.WindowManager;

public class SetBrightnessJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        if (jsBean().argsJson == null) {
            jsCallbackErrorMsg("no argsJson");
            return;
        }

        try {
            // A missing or non-numeric value becomes -2, which fails the range check and is
            // reported as illegal.
            final float value = (float) jsBean().argsJson.optDouble("value", -2f);
            // -1 is the LayoutParams value that removes any override; 0.5 passes, while 1.5 or
            // -0.5 is rejected.
            if (value == -1 || (value >= 0 && value <= 1)) {
                WindowManager.LayoutParams attrs = jsHost().getActivity().getWindow().getAttributes();
                attrs.screenBrightness = value;
                jsHost().getActivity().getWindow().setAttributes(attrs);
                jsCallback();

            } else {
                jsCallbackErrorMsg("illegal value");
            }
        } catch (Exception e) {
            // A null activity or window throws here, and its message is returned.
            jsCallbackErrorMsg(e.getMessage());
        }
    }
}
