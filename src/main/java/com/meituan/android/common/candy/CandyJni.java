/*
 * Bridges to native routines that produce a client key and sign data. ClientKey caches the key in
 * Client_KEY. getCandyDataWithKeyForJava runs the native signing call only when AesCipher reports
 * availability and data is non-empty, and otherwise returns null.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import com.meituan.android.common.mtguard.AesCipher;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;

class CandyJni {
    static String Client_KEY;

    static String getCandyDataWithKeyForJava(Context con, byte[] data, String key) {
        String rst = null;
        if (!AesCipher.isAvailable())
            return rst;

        if (null == data || data.length == 0)
            return rst;

        rst = CandyJni.getCandyDataWithKey(con, data, key);
        return rst;
    }

    static void ClientKey(Context con) {
        if (!AesCipher.isAvailable())
            return;

        String key = "MTDP";
        // Computed once; if the native call throws, the field stays null and the next call tries
        // again.
        if (null == Client_KEY) {
            try {
                Client_KEY = CandyJni.CandyClientKey(con, key.getBytes(), "MTDP");
            } catch (Throwable e) {
                MTGLogger.error(e);
            }
        }
    }

    public static native String getCandyData(Object cont, byte[] data);

    public static native String getCandyDataWithKey(Object cont, byte[] data, String key);

    public static native String CandyClientKey(Object cont, byte[] data, String key);
}
