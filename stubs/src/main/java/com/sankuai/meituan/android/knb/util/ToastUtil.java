// Stand-in for the web container's util (com.sankuai.meituan.android.knb.util): page toasts.
package com.sankuai.meituan.android.knb.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

    public static void showShortToast(Activity activity, String text) {
        show(activity, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Activity activity, String text) {
        show(activity, text, Toast.LENGTH_LONG);
    }

    private static void show(Activity activity, String text, int duration) {
        if (activity == null || activity.isFinishing() || text == null || text.isEmpty()) {
            return;
        }
        Toast.makeText(activity, text, duration).show();
    }
}
