/*
 * Keeps one process-wide Context in a static field; BleInfoProvider.start falls back to it for
 * preferences.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;

public class ContextHolder {

    private static Context context;

    public static Context getContext(){
        return context;
    }

    public static void setContext(Context c){
        context = c;
    }

}
