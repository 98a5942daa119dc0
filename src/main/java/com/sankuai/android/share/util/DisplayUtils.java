/*
 * Converts dp to pixels as dp times density plus 0.5, truncated; 10 dp at density 2.75 gives 28
 * px.
 */
package com.sankuai.android.share.util;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
