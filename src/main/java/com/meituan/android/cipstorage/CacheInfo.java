package com.meituan.android.cipstorage;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Times (in seconds) and size of a file on disk. The access time counts as adjusted when the file
 * system recorded a read after the last write.
 */
final class CacheInfo {
    long accessTime;
    long createTime;
    long modifyTime;
    long size;

    static CacheInfo of(File file) {
        CacheInfo info = new CacheInfo();
        info.modifyTime = file.lastModified() / 1000;
        info.accessTime = info.modifyTime;
        info.createTime = info.modifyTime;
        info.size = file.isFile() ? file.length() : 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                info.accessTime = attrs.lastAccessTime().toMillis() / 1000;
                info.createTime = attrs.creationTime().toMillis() / 1000;
            } catch (Exception e) {
                // attributes unreadable: the modification time stands for all three
            }
        }
        return info;
    }

    boolean isAdjusted() {
        return accessTime > modifyTime;
    }

    long getAccessTime() {
        return accessTime;
    }

    long getSize() {
        return size;
    }
}
