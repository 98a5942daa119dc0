// Stand-in for the web container's util (com.sankuai.meituan.android.knb.util): the app context.
package com.sankuai.meituan.android.knb.util;

import android.content.Context;

public class ContextHolder {

    private static final ContextHolder INSTANCE = new ContextHolder();
    private volatile Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
