/*
 * Decides whether a package's signing certificate is on a fixed allow-list by hashing it and
 * comparing the result with stored MD5 hex strings. getSign reads the first non-null signature
 * bytes from the package manager. checkSign hashes those bytes with TomDigest and looks the digest
 * up in the list, treating any failure as a mismatch.
 */
package com.meituan.uuid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

class PackageSignatureChecker {

    /**
     * Lowercase hex digests compared by exact string equality, so the output of
     * TomDigest.getStringMd5 must match in case and length.
     */
    private static final List<String> SIGN_MD5S = Arrays.asList("69898dff4a7be36cf36a49cf9970d19a",
            "e5c418104f3e3e404b254ebcd484bc8a",
            "70e6aa01811e50d4f114125e9a0e09d9",
            "c5004af5f0b10acbcb031e9e61df2fd8"

    );

    /**
     * 获取传入包名app的签名信息
     */
    @SuppressLint("PackageManagerGetSignatures")
    static byte[] getSign(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    // 指定将要获取的签名打包到packageInfo中
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature with non-null bytes is used. A missing package is reported
            // and yields null, while other exceptions propagate to the caller.
            for (Signature sig : signatures) {
                byte[] arr = sig.toByteArray();
                if (arr != null) {
                    return arr;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            UUIDHelper.getInstance().getEventLogProvider().throwableReport(e);
        }
        return null;
    }

    static boolean checkSign(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean result;
        try {
            // The digest is taken over the bytes converted to a String, not over the raw bytes. A
            // null from getSign makes the String constructor throw, which the catch below turns
            // into false.
            String signMd5 = TomDigest.getStringMd5(new String(getSign(context, packageName)));
            result = SIGN_MD5S.contains(signMd5);
        } catch (Exception e) {
            UUIDHelper.getInstance().getEventLogProvider().throwableReport(e);
            result = false;
        }
        return result;
    }
}
