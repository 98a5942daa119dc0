// Stand-in for the web container's util (com.sankuai.meituan.android.knb.util): it keeps the app
// context and readies the container's cache folder.
package com.sankuai.meituan.android.knb.util;

import android.content.Context;

import java.io.File;

public class KNBUtils {

    private static volatile Context context;
    private static volatile File cacheDir;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    /**
     * Makes the cache folder of the web container; false before init or when it can't be made.
     */
    public static boolean prepare() {
        Context ctx = context;
        if (ctx == null) {
            return false;
        }
        File dir = new File(ctx.getCacheDir(), "knb");
        cacheDir = dir;
        return dir.isDirectory() || dir.mkdirs();
    }

    public static File getCacheDir() {
        return cacheDir;
    }
}
