/*
 * Sets the page title from the call's arguments and sends title bar events back to the page.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.widget.BaseTitleBar;

import org.json.JSONObject;

public class SetTitleJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        String title = jsBean().argsJson.optString("title");
        // A non-empty subtitle hands the whole argument object to the title bar, so it can lay out
        // title and subtitle together. Otherwise only the title text is set.
        if (!TextUtils.isEmpty(jsBean().argsJson.optString("subtitle"))) {
            jsHost().getTitleBar().setTitleContentParams(jsBean().argsJson);
        } else {
            jsHost().setTitle(title);
        }
        // Only a BaseTitleBar takes the event listener. Each event goes back through this
        // handler's callback.
        if(jsHost().getTitleBar() instanceof BaseTitleBar){
            ((BaseTitleBar) jsHost().getTitleBar()).setOnTitleBarEventListener(new BaseTitleBar.TitleBarEventListener() {
                @Override
                public void onEvent(final JSONObject jsonObject) {
                    // forward title bar events to the page
                    jsCallback(jsonObject);
                }
            });
        }
        // Acknowledges the call right away, apart from any later title bar events.
        jsCallback();
    }
}
