/*
 * Checks whether a runtime permission is granted to a context through ContextCompat, returning
 * false for a null context instead of failing.
 */
package com.meituan.passport.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.RestrictTo;
import android.support.v4.content.ContextCompat;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

}
