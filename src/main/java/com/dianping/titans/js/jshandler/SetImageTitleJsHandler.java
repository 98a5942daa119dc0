/*
 * Loads an image from the "imageUrl" argument into the host's TitleBarV2 and reports the load
 * result to the page. The host, its title bar controller and that controller's TitleBarV2 are
 * checked in turn, and each failed check ends in an error callback before any load starts. The
 * result arrives later through ClientHelper.ImageLoadCallback, so the page is answered only after
 * loading ends.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.client.ClientHelper;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.ui.TitleBarController;
import com.dianping.titans.ui.TitleBarV2;

public class SetImageTitleJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        // A missing imageUrl is passed on as an empty string.
        String imageUrl = jsBean().argsJson.optString("imageUrl");

        JsHost jsHost = jsHost();
        if (jsHost == null) {
            jsCallbackError(1, ClientHelper.getErrorMessage(1));
            return;
        }
        TitleBarController titleBar = jsHost.getTitleBar();
        // 是否支持动态设置标题
        if (titleBar == null) {
            jsCallbackError(1, ClientHelper.getErrorMessage(3));
            return;
        }
        final TitleBarV2 titleBarV2 = titleBar.getTitleContentV2();

        if (titleBarV2 == null || titleBarV2.isVisible()) {
            jsCallbackError(1, ClientHelper.getErrorMessage(3));
            return;
        }

        ClientHelper.loadTitleImage(jsHost().getContext(), titleBarV2, imageUrl, new ClientHelper.ImageLoadCallback() {
            @Override
            public void onLoaded(TitleBarV2 titleContentV2, String imageUrlLoad, int errorCode) {
                // Error code 0 means success; any other code is returned with the message
                // ClientHelper gives for it.
                if (errorCode == 0) {
                    jsCallback();
                    return;
                }
                jsCallbackError(errorCode, ClientHelper.getErrorMessage(errorCode));
            }
        });
    }
}
