package com.baidu.middleware.core.util;

import android.content.Context;

/**
 * A convert helper
 *
 */
public class ConvertUtils {


    /**
     * dp转px
     *
     * @param context   上下文
     * @param dpValue 要转化的dp值
     * @return 返回px值
     */
    public static int dp2px(Context context, int dpValue) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 3 dp at density 2.75 is 8.25, which gives 8.
        return Math.round((float) dpValue * density);
    }
}
