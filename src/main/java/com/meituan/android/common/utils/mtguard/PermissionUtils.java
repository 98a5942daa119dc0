/*
 * Reports whether the app holds a given permission, choosing the check by both the device's API
 * level and the app's target SDK.
 */
package com.meituan.android.common.utils.mtguard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;

public class PermissionUtils {
    public static boolean checkPermission(String permission, Context context) {
        try {
            // Below API 23, and for apps targeting below 23 on newer devices, the support
            // library's PermissionChecker is used. Otherwise the platform
            // Context.checkSelfPermission is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                return PermissionChecker.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
                int targetVersion = applicationInfo.targetSdkVersion;
                if (targetVersion < 23){
                    return PermissionChecker.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
                }else{
                    return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                }
            }

        }catch (Throwable e){
            MTGLogger.error(e);
            return false;
        }
    }
}
