/*
 * Checks Google Play services on the device: one method reads the installed services package's
 * version code, the other asks the services availability API, reached by reflection, whether
 * services work. When they do not and the error is user-resolvable, it shows the library's error
 * dialog for the user to act on.
 */
package com.baidu.middleware.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.middleware.core.util.google.ClassLoader;

public class GoogleServiceManager {

    private static final int SUCCESS = 0;

    private static final String className = "GoogleApiAvailability";
    private static final String packageName = "com.google.android.gms.common";
    private static final String getInstance = "getInstance";

    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /*
    * 获得Google服务的版本号
    * */
    public static int getGoogleServiceVersion(Context context) {
        // Stays 0 when the services package is not installed, so a result of 0 covers that case.
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    /*
     * 检查Google服务是否可用，不可用且用户可恢复时弹出错误对话框
      */
    public static boolean checkPlayServices(Context context) {
        // If the availability singleton cannot be obtained by reflection, services are reported
        // unavailable without any dialog.
        Object getInstanceInvoke = ClassLoader.reflectStaticMethod(packageName, className, getInstance, null, new Object[0]);
        if (getInstanceInvoke == null) return false;

        Object invoke = ClassLoader.reflectObjectMethodWithParams(packageName, className, getInstanceInvoke,
                "isGooglePlayServicesAvailable", new Class[] {Context.class}, context);
        // Falls back to -1 when the reflective call gives no Integer, so an unreadable status
        // counts as a failure.
        int status = -1;
        if (invoke != null && invoke instanceof Integer) {
            status = (int) invoke;
        }
        if (status != SUCCESS) {
            // 返回码不是SUCCESS，需要判断是否可以恢复（用户弹出提示后安装成功google service）
            Object resCode = ClassLoader.reflectObjectMethodWithParams(packageName, className, getInstanceInvoke,
                    "isUserResolvableError", new Class[]{int.class}, status);

            // Assumes the error is resolvable unless the API explicitly says false, so an
            // unanswered check still tries to show a dialog.
            boolean isUserRecoverableError = true;
            if (resCode != null && resCode instanceof Boolean) {
                isUserRecoverableError = (boolean) resCode;
            }

            if (isUserRecoverableError) {
                Object object = ClassLoader.reflectObjectMethodWithParams(packageName, className, getInstanceInvoke,
                        "getErrorDialog", new Class[]{Activity.class, int.class, int.class}, context, status, 9000);

                Dialog dialog = null;
                if (object != null && object instanceof Dialog) {
                    dialog = (Dialog) object;
                }
                if (dialog != null) {
                    dialog.show();
                }
            }
            // Any non-zero status gives false, dialog or not.
            return false;
        }
        return true;
    }
}
