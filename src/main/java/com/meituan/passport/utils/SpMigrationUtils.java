/*
 * Copies stored values for one identifier from SharedPreferences into a CIP storage directory
 * once, recording completion under a flag kept for each identifier.
 */
package com.meituan.passport.utils;

import android.content.Context;
import android.support.annotation.RestrictTo;

import com.meituan.android.cipstorage.CipStorageDirs;
import com.meituan.android.cipstorage.CipStorageHelper;
import com.meituan.android.cipstorage.CipStorageType;

/**
 * 从系统 SharedPreferences 迁移数据到自有存储
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SpMigrationUtils {

    public static void migrateFromSharedPrefs(Context context, String fileName, String identifier) {
        try {
            CipStorageDirs storage = CipStorageDirs.getInstance(context, fileName);
            // For identifier "user" the flag key is "passportNeedImportFromSP_user", so each
            // identifier migrates separately within the same file.
            String key = "passportNeedImportFromSP_" + identifier;
            boolean importFlag = storage.getBoolean(key, false);
            if (!importFlag) {
                CipStorageHelper.importFromSharedPreferences(storage, CipStorageType.DEFAULT_MODE, identifier);
                // The flag is set only after the import returns; if the import throws, the catch
                // swallows it, the flag stays false and the next call tries again.
                storage.setBoolean(key, true);
            }
        } catch (Throwable ignore) {
        }
    }
}
