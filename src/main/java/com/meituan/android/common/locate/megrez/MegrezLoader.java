/*
 * The loader's state lives in two places: the volatile static flag for this process and the
 * preference flag kept across runs. prepare creates the directory, verifyFiles removes a file that
 * fails its check, and loadNativeLibrary links whatever file is present, checking only that it
 * exists.
 */
package com.meituan.android.common.locate.megrez;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.locate.reporter.LocatePrefs;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;

/**
 * Finds and loads the inertial engine's native library. The library lives in the app's private
 * "megrez" directory as {@link #LIB_NAME}; its expected MD5 is kept in the locate preferences
 * under "megrez_so_md5". "loaded_megrez" records whether the last load succeeded.
 */
public class MegrezLoader {
    static final String DIR_NAME = "megrez";
    static final String LIB_NAME = "libmegrez.so";
    static final String KEY_MD5 = "megrez_so_md5";
    static final String KEY_LOADED = "loaded_megrez";

    private static volatile boolean loaded;

    static File libraryDir(Context context) {
        return context.getDir(DIR_NAME, Context.MODE_PRIVATE);
    }

    static File libraryFile(Context context) {
        return new File(libraryDir(context), LIB_NAME);
    }

    /**
     * Makes sure the library's directory exists.
     */
    public static void prepare(Context context) {
        File dir = libraryDir(context);
        // mkdirs is tried only when the directory is missing; a failure is only logged, so callers
        // carry on and later find no library file.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.d("MegrezLoader cannot create " + dir.getAbsolutePath());
        }
    }

    /**
     * Deletes a library file whose MD5 is not the expected one; returns whether a verified file
     * remains.
     */
    public static boolean verifyFiles(Context context) {
        File lib = libraryFile(context);
        if (!lib.exists()) {
            return false;
        }
        String md5 = LocatePrefs.getPrefs(context).getString(KEY_MD5, "");
        // The expected MD5 comes from the preferences; Md5Util does the comparison against the
        // file.
        if (Md5Util.verify(md5, lib)) {
            return true;
        }
        LogUtils.d("MegrezLoader md5 mismatch, deleting " + lib.getName());
        lib.delete();
        // A deleted file can no longer be loaded, so the stored flag is cleared here rather than
        // on the next load attempt.
        LocatePrefs.getPrefs(context).edit().putBoolean(KEY_LOADED, false).apply();
        return false;
    }

    /**
     * Loads the library once; false when the file is missing or the system cannot link it.
     */
    public static synchronized boolean loadNativeLibrary(Context context) {
        // Once a load has succeeded later calls return at once; a failed load leaves the flag
        // false, so the next call tries again.
        if (loaded) {
            return true;
        }
        File lib = libraryFile(context);
        SharedPreferences.Editor editor = LocatePrefs.getPrefs(context).edit();
        if (!lib.exists()) {
            editor.putBoolean(KEY_LOADED, false).apply();
            return false;
        }
        try {
            System.load(lib.getAbsolutePath());
            loaded = true;
        } catch (Throwable e) {
            LogUtils.log(MegrezLoader.class, e);
            loaded = false;
        }
        // The stored flag mirrors this call's outcome and is written asynchronously by apply.
        editor.putBoolean(KEY_LOADED, loaded).apply();
        return loaded;
    }
}
