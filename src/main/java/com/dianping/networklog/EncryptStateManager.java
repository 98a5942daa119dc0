/*
 * Keeps a per-day state in the "sp_encrypt" preferences, keyed by the day's start millis, and
 * turns it into a flag for the protocol delegate. evaluateState recomputes the state from the
 * level and from whether a file named after today's start exists in the log directory, then stores
 * it. resolveFlag maps state 1 to flag 0 and any other state to 1.
 */
package com.dianping.networklog;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class EncryptStateManager {

    static int resolveFlag(int level) {
        if (evaluateState(level) != 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The stored value for the key decides the result: 0, which is also the default when the key
     * is absent, yields "3", and any other value yields "4".
     */
    static String resolveEncryptType(String date) {
        if (getSpInt(NetworkLogger.getContext(), date) == 0) {
            return "3";
        } else {
            return "4";
        }
    }

    static void removeSpValue(Context context, String date) {
        SharedPreferences mPrefs = context.getSharedPreferences("sp_encrypt", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.remove(date);
        edit.apply();
    }

    private static void putSpValue(Context context, String key, int value) {
        SharedPreferences mPrefs = context.getSharedPreferences("sp_encrypt", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    private static boolean hasKeyFile() {
        String keyFilePath = NetworkLogManager.getInstance().logDirectory + File.separator + LogUtils.getTodayStartMillis();
        File keyFile = new File(keyFilePath);
        if (keyFile.exists() && keyFile.isFile()) {
            return true;
        }
        return false;
    }

    static int updateAndStore(int level) {
        int flag = EncryptStateManager.resolveFlag(level);
        LoganProtocolDelegate.getInstance().setLevel(flag);
        return flag;
    }

    private static int getSpInt(Context context, String date) {
        SharedPreferences mPrefs = context.getSharedPreferences("sp_encrypt", Context.MODE_PRIVATE);
        return mPrefs.getInt(date, 0);
    }

    private static int evaluateState(int level) {
        String todayStartInMillisStr = "" + LogUtils.getTodayStartMillis();
        // 状态按当天起始时间保存，取值为 0、1 或 2
        int keyFileState = getSpInt(NetworkLogger.getContext(), todayStartInMillisStr);
        // Level 1 stores 2 only when the key file exists and a nonzero state was already stored,
        // otherwise 0. Any other level stores 1 when the file is missing and keeps the stored
        // value otherwise; for example, level 0 with no file stores 1, so resolveFlag returns 0.
        if (level == 1) {
            if (hasKeyFile() && keyFileState != 0) {
                keyFileState = 2;
            } else {
                keyFileState = 0;
            }
        } else {
            if (!hasKeyFile()) {
                keyFileState = 1;
            }
        }
        putSpValue(NetworkLogger.getContext(), todayStartInMillisStr, keyFileState);
        return keyFileState;
    }
}
