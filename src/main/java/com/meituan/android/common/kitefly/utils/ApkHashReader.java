/*
 * Reads the first line of the app asset "robust.apkhash" and keeps it in a static cache. After a
 * non-empty read, the asset is not opened again in this process. Every failure path yields an
 * empty string.
 */
package com.meituan.android.common.kitefly.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ApkHashReader {

    private static String cachedHash;

    public static String getApkHash(Context context){
        // An empty result does not count as cached, so a missing asset or a null context is
        // retried on every call.
        if (TextUtils.isEmpty(cachedHash)) {
            cachedHash = loadApkHash(context);
        }
        return cachedHash;
    }

    private static String loadApkHash(Context context){
        String result = "";
        if(context==null){
            return result;
        }
        // Throwable is caught so that even runtime errors from the asset manager leave the result
        // empty.
        try {
            result = readFirstLine(context,"robust.apkhash");
        }catch (Throwable e){

        }
            return result;
    }

    private static String readFirstLine(Context context,String fileName) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            // Only the first line is returned, and it is null when the asset is empty; the isEmpty
            // check above treats null as uncached as well.
            return br.readLine();
        } catch (IOException exception) {
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException exception) {
            }
        }
        return "";
    }

}
