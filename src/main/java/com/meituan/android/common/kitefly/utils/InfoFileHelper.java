/*
 * Keeps a single empty marker file named "<apk hash>:<uuid>" in kitefly_info under the cache
 * directory. Returns true only when it creates the marker for a new pair. A missing hash or uuid,
 * an existing marker, or any exception gives false.
 */
package com.meituan.android.common.kitefly.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.uuid.GetUUID;

import java.io.File;

public class InfoFileHelper {

    public static boolean createInfoFile(Context context) {
        try {
            String hash = ApkHashReader.getApkHash(context);
            String uuid = GetUUID.getInstance().getUUID(context);
            if(TextUtils.isEmpty(hash)) {
                return false;
            }
            if(TextUtils.isEmpty(uuid)) {
                return false;
            }
            String fileName = hash + ":" + uuid;
            File directoryFile = new File(context.getCacheDir() + "/kitefly_info");
            File file = new File(directoryFile, fileName);
            if (file.exists()) {
                return false;
            }
            else {
                directoryFile.mkdirs();
                // Clearing every old marker first means only the current pair remains, so each
                // change of hash or uuid is reported exactly once.
                File[] hashFiles = directoryFile.listFiles();
                if(hashFiles != null) {
                    for(File hashFile : hashFiles) {
                        hashFile.delete();
                    }
                }
                file.createNewFile();
                return true;
            }
        } catch (Throwable e){
            return false;
        }
    }

}
