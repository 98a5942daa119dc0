// Stand-in for the web container's widget helpers: the platform version, and whether a media path can be shown.
package com.sankuai.titans.widget;

import android.os.Build;

import java.io.File;

public class WidgetUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** A content URI, or a file that exists and can be read. */
    public static boolean isValidPath(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        if (path.startsWith("content://")) {
            return true;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }
}
