/*
 * Applies the page's "color" argument, parsed by ColorUtils, as the host's background color and
 * reports success to the page.
 */
package com.dianping.titans.js.jshandler;

import com.sankuai.meituan.android.knb.util.ColorUtils;

public class SetBackgroundColorJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String colorStr = jsBean().argsJson.optString("color");
        int color;
        try {
            color = ColorUtils.parseColor(colorStr);

            jsHost().setBackgroundColor(color);
            jsCallback();
        } catch (Exception e) {
            // If parsing or applying fails, only the stack trace is printed, and the page gets no
            // callback.
            e.printStackTrace();
        }
    }
}
