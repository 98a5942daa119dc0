/*
 * Builds the path filesDir/collector/process.lock and creates the folder and an empty file when
 * they are missing. An IOException from creating the file is logged before null is returned.
 */
package com.sankuai.meituan.location.collector.io;

import android.content.Context;

import com.sankuai.meituan.location.collector.utils.CollectorLog;

import java.io.File;
import java.io.IOException;

/**
 * Where the collector's process lock lives: one file in the app's private files, shared by all its
 * processes. Null when the folder or the file can't be made.
 */
public class LockFileLocator {
    static final String DIR = "collector";
    static final String NAME = "process.lock";

    public static File locate(Context context) {
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), DIR);
        // isDirectory is checked first so an existing folder is used as is, since mkdirs returns
        // false for a folder that already exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File lock = new File(dir, NAME);
        try {
            // createNewFile returns false when the file appeared in the meantime, for example made
            // by another process; the second exists check keeps that case a success.
            if (!lock.exists() && !lock.createNewFile() && !lock.exists()) {
                return null;
            }
        } catch (IOException e) {
            CollectorLog.log(e);
            return null;
        }
        return lock;
    }
}
