/*
 * Sets the title bar's left button from the mBitmap, mText, mIcon and mDisable fields of
 * SetTitleButtonJsHandler, with a bitmap taking priority over text and icon. When mDisable is set
 * on a BaseTitleBar, only reset() on its ll member is called. In mode "0" the default click
 * listener is attached; in any other mode each click sends {"status":"action"} back to the page
 * through jsCallback.
 */
package com.dianping.titans.js.jshandler;

import android.view.View;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.ui.TitleBarController;
import com.dianping.titans.widget.BaseTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLLButtonJsHandler extends SetTitleButtonJsHandler {

    @Override
    public void setTitleButton() {
        JsHost jsHost = jsHost();
        if (jsHost == null) {
            return;
        }
        TitleBarController titleBar = jsHost.getTitleBar();
        // A title bar that is not a BaseTitleBar skips the reset, so when mDisable is set and
        // there is no bitmap, the flag is passed on to setLeftButton.
        if (titleBar instanceof BaseTitleBar) {
            BaseTitleBar baseTitleBar = (BaseTitleBar) titleBar;
            if (mDisable) {
                baseTitleBar.ll.reset();
                return;
            }
        } else if(titleBar == null) {
            return;
        }

        if (mBitmap != null) {
            titleBar.setLeftImage(mBitmap, "0".equals(jsBean().mode) ? mDefaultClickListener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject response = new JSONObject();
                    try {
                        // put with a constant key and string value does not throw, so this empty
                        // catch only satisfies the checked JSONException.
                        response.put("status", "action");
                    } catch (JSONException e) {
                    }
                    jsCallback(response);
                }
            });
            // Clearing the bitmap means a later call takes the text and icon path unless a new
            // bitmap is set first.
            mBitmap = null;
        } else {
            titleBar.setLeftButton(mText, mIcon, mDisable, "0".equals(jsBean().mode) ? mDefaultClickListener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("status", "action");
                    } catch (JSONException e) {
                    }
                    jsCallback(response);
                }
            });
        }
    }
}
