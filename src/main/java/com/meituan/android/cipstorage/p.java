package com.meituan.android.cipstorage;

import android.content.Context;

import java.io.File;

/**
 * Where a channel's files are kept. {@link #d}: under the app's own files, kept until the app
 * removes them.
 */
public final class p {
    public static final p d = new p();

    private p() {
    }

    File root(Context context) {
        return new File(context.getFilesDir(), CipsPaths.DIR);
    }
}
