/*
 * Both overloads end in one short toast; a null context or an empty text shows nothing.
 */
package com.sankuai.android.share;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short messages of the share SDK, shown as toasts.
 */
public final class ShareToaster {

    private ShareToaster() {
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void show(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            // The application context is used, so the toast does not keep the calling page.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
