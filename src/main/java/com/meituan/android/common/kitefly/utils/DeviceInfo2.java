/*
 * Gathers device and app facts: Wi-Fi state, version name, package name, SIM operator, a manifest
 * token, the process name and a network-type label, plus a deflate helper. Most getters share one
 * pattern. A static field caches the first non-empty value from a private load method, and each
 * load method turns a null context or any exception into an empty string. Callers therefore get an
 * empty string instead of an error, and later calls retry the lookup.
 */
package com.meituan.android.common.kitefly.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sankuai.common.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.Deflater;

public class DeviceInfo2 {

    /**
     * This field is package-private, unlike the other caches, so other classes in this package can
     * read or reset it directly.
     */
    static String token;
    /**
     * This field is public and writable, so code elsewhere can preset the name, and getProcessName
     * then skips the reflection.
     */
    public static String processName;
    private static String versionName;
    private static String packageName;
    private static String simOperator;

    /**
     * Holds Chinese labels keyed by the codes NetworkUtils.getNetworkType returns: -2 unknown, -1
     * no network, 0 Wi-Fi, 1 wap, and 2 to 4 for 2G, 3G and 4G.
     */
    private static final SparseArray<String> networkNames = new SparseArray<>();

    static {
        networkNames.put(-2, "未知网络状态");
        networkNames.put(-1, "没有网络");
        networkNames.put(0, "WIFI网络");
        networkNames.put(1, "wap");
        networkNames.put(2, "2G网络");
        networkNames.put(3, "3G网络");
        networkNames.put(4, "4G网络");
    }

    public static boolean isWifiConnected(Context context) {
        boolean result = false;
        if (context == null) {
            return result;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            Binder.flushPendingCommands();
            // The result is true only when the active network is Wi-Fi and reports itself
            // available; having no active network gives false.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (networkInfo.isAvailable()) {
                    result = true;
                }
            }
        } catch (Throwable e) {

        }
        return result;
    }

    public static String getVersionName(Context context) {

        if (TextUtils.isEmpty(versionName)) {
            versionName = loadVersionName(context);
        }
        return versionName;
    }

    private static String loadVersionName(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        try {
            // Only versionName is read from the PackageInfo. A name-not-found exception is
            // swallowed, which keeps the result empty.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            result = packageInfo.versionName;
        } catch (Exception e) {

        }
        return result;
    }

    public static String getPackageName(Context context) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = loadPackageName(context);
        }
        return packageName;
    }

    private static String loadPackageName(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        try {
            result = context.getApplicationContext().getPackageName();
        } catch (Exception e) {

        }
        return result;
    }

    public static String getSimOperator(Context context) {
        if (TextUtils.isEmpty(simOperator)) {
            simOperator = loadSimOperator(context);
        }
        return simOperator;
    }

    private static String loadSimOperator(Context context) {
        String operator = "";
        try {
            if (context == null) {
                return operator;
            }
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // An empty operator, such as when no SIM is present, returns an empty string and
            // leaves the cache unset, so the service is queried again on the next call.
            if (TextUtils.isEmpty(telephony.getSimOperator())) {
                return operator;
            }
            operator = telephony.getSimOperator();
        } catch (Exception e) {
        }
        return operator;
    }

    public static String getToken(Context context) {
        if (TextUtils.isEmpty(token)) {
            token = loadToken(context);
        }
        return token;
    }

    private static String loadToken(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data block, metaData is null and the resulting exception
            // resets the result to an empty string. A missing "kitefly_token" key gives null,
            // which the caller's isEmpty check also treats as uncached.
            result = applicationInfo.metaData.getString("kitefly_token");
            KiteLog.debug("FLY_DEBUG", result);
        } catch (Throwable e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * The name comes from the current ActivityThread through reflection, not from the context.
     */
    public static String getProcessName(Context context) {
        if (TextUtils.isEmpty(processName)) {
            processName = readProcessName();
        }
        return processName;
    }

    public static String readProcessName() {
        String phoneProcessName = "";
        try {
            // Calls the hidden static ActivityThread.currentActivityThread() and then its
            // getProcessName(). Any failure, such as a method missing on some Android version,
            // leaves the result empty.
            Class activityThreadClazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClazz.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);

            Object currentActivityThreadObj = currentActivityThreadMethod.invoke(null);

            Method getProcessNameMtd = activityThreadClazz.getDeclaredMethod("getProcessName");
            getProcessNameMtd.setAccessible(true);
            phoneProcessName = (String) getProcessNameMtd.invoke(currentActivityThreadObj);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return phoneProcessName;
    }

    /**
     * Prints an IOException instead of throwing it, so deflate's finally block cannot throw.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将传入的字节数组进行压缩处理，压缩处理的过程中可以传入相关压缩选项，压缩级别
     *
     * @return 返回压缩之后的byte[]
     */
    public static byte[] deflate(byte[] input, int optionLevel) {
        // optionLevel goes straight to Deflater, so it must be 0 to 9 or -1 (the default level);
        // any other value makes the constructor throw IllegalArgumentException.
        Deflater dfl = new Deflater(optionLevel);
        dfl.setInput(input);
        // finish() must come before the loop because it marks the input complete. Only then does
        // deflate() flush everything and finished() become true; without it the loop would never
        // end.
        dfl.finish();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] tmpByteArray = new byte[1024];
        try {
            // Output is drained in 1024-byte chunks. For example, 2500 compressed bytes are
            // written as 1024, 1024 and 452.
            while (!dfl.finished()) {
                int length = dfl.deflate(tmpByteArray);
                outputStream.write(tmpByteArray, 0, length);
            }
            outputStream.flush();
            // end() frees the native zlib memory the Deflater holds.
            dfl.end();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(outputStream);
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after the
        // finally block.
        return outputStream.toByteArray();
    }

    public static String getNetworkType(Context context) {
        // Codes missing from networkNames make SparseArray.get return null, so callers can receive
        // null here rather than an empty string.
        int netWorkType = NetworkUtils.getNetworkType(context);
        return networkNames.get(netWorkType);
    }

}
