// Stand-in for the web container's storage helper (com.dianping.titans.utils): the read side of
// StorageUtils under its other name.
package com.dianping.titans.utils;

import android.content.Context;

public class StorageUtil {

    public static String getValue(Context context, String key) {
        return StorageUtils.getValue(context, key);
    }
}
