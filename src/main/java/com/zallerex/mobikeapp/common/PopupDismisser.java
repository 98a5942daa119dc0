/*
 * Dismisses the popup window it holds, if any, and then drops the reference. A second call, or a
 * call with no popup held, therefore does nothing visible.
 */
package com.zallerex.mobikeapp.common;

import android.widget.PopupWindow;

import zallerex.android.common.services.shot.ShotService;

public final class PopupDismisser implements ShotService {
    private PopupWindow popupWindow;

    @Override
    public void dismiss() {
        PopupWindow window = popupWindow;
        if (window != null) {
            window.dismiss();
        }

        popupWindow = null;
    }
}
