package com.meituan.android.common.babel;

import android.content.Context;

/**
 * The application context that Babel was set up with.
 */
class ContextHolder {
    static volatile Context context;
}
