package com.meituan.android.cipstorage;

import android.content.Context;

import java.io.File;

/**
 * The directories of the storage: its root in the app's files (internal) or external files, and
 * the app-private directory that holds the stores' own files.
 */
final class CipsPaths {
    static final String DIR = "cips";

    private CipsPaths() {
    }

    static String getPath(boolean external) {
        Context context = CipsRuntime.context;
        if (context == null) {
            return null;
        }
        File base = external ? context.getExternalFilesDir(null) : context.getFilesDir();
        return base == null ? null : new File(base, DIR).getAbsolutePath();
    }

    static File getRootDir() {
        Context context = CipsRuntime.context;
        return context == null ? null : context.getDir(DIR, Context.MODE_PRIVATE);
    }
}
