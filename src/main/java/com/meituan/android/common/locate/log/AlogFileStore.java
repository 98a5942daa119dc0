/*
 * Appends log records to one directory per type, locate logs for type 0 and Bluetooth logs for
 * type 1, each holding files named by their creation time in milliseconds. write picks the newest
 * file, rolls over to a new one when the item counter or the file size reaches its limit, appends
 * the encrypted record and remembers that file in a static cache for the next call. Creating a
 * file triggers trimming, which deletes files once a directory holds more than maxLocalFileCount.
 * writeLock is also held by the uploader while it reads and deletes files, so uploads and writes
 * do not interleave.
 */
package com.meituan.android.common.locate.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.cipstorage.ChannelDirLocation;
import com.meituan.android.cipstorage.CipsChannel;
import com.meituan.android.cipstorage.s;
import com.meituan.android.common.locate.provider.LocateConfigProvider;
import com.meituan.android.common.locate.log.utils.FileUtils;
import com.meituan.android.common.locate.reporter.LocatePrefs;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocateConstants;
import com.meituan.android.common.locate.util.LogUtils;
import com.sankuai.meituan.location.collector.LocationCollector;

import java.io.File;
import java.io.IOException;

class AlogFileStore {

    /**
     * Newest file per type; write checks it still exists before reuse, so a file the uploader
     * deleted is not appended to.
     */
    private static volatile File lastLocateFile;
    private static volatile File lastBleFile;
    /**
     * Shared with AlogRemoteUploader, which holds it for a whole upload batch.
     */
    static Object writeLock = new Object();

    static File getLocateDir(Context context) {
        String bid = LocateConstants.LOCATE_PREFIX;
        // The path combines a fixed folder with the config provider's dir name, so a different dir
        // name yields a different set of files; the Bluetooth directory differs only in its folder
        // prefix.
        String fid = "locate_Alog_dir/ " + LocateConfigProvider.getInstance(context).getDirName() + "/";
        s.a(LocationCollector.getMyContext(), bid, ChannelDirLocation.INTERNAL, fid);
        return CipsChannel.getChannelDir(context, bid, fid, ChannelDirLocation.INTERNAL);
    }

    static File getBleDir(Context context) {
        String bid = LocateConstants.LOCATE_PREFIX;
        String fid = "locate_Alog_bles_dir/ " + LocateConfigProvider.getInstance(context).getDirName() + "/";
        s.a(LocationCollector.getMyContext(), bid, ChannelDirLocation.INTERNAL, fid);
        return CipsChannel.getChannelDir(context, bid, fid, ChannelDirLocation.INTERNAL);
    }

    /**
     * multi thread safe
     *
     * @param content            被加密的明文内容
     * @param type               0为定位日志，1为蓝牙日志
     */
    static void write(Context applicationContext, String content, int type) {

        // Checked before taking the lock, so an empty record never waits on the lock or creates a
        // file.
        if (TextUtils.isEmpty(content)) {
            LogUtils.d("content is empty!,not write");
            return;
        }

        synchronized (writeLock) {
            File alogDir = null;
            switch (type) {
                case 0:
                    alogDir = getLocateDir(applicationContext);
                    LogUtils.d("locate dir : " + alogDir.getAbsolutePath());
                    break;
                case 1:
                    alogDir = getBleDir(applicationContext);
                    LogUtils.d("bles dir : " + alogDir.getAbsolutePath());
                    break;
                default:
                    break;
            }

            if (!alogDir.exists() || !alogDir.isDirectory()) {
                alogDir.mkdirs();
            }

            // mkdirs can fail without throwing; this second check drops the record in that case.
            if (!alogDir.exists()) {
                return;
            }

            File file2Write = findLatestFile(alogDir, type);

            if (needNewFile(applicationContext, file2Write)) {
                //如果需要新文件，就新建一个
                ItemCounter.resetItemCount(applicationContext);
                String fileName = String.valueOf(System.currentTimeMillis());
                file2Write = new File(alogDir, fileName);
                try {
                    file2Write.createNewFile();
                    // Trimming runs only when a file is created, and the listing it sees already
                    // includes the new file.
                    trimOldFiles(applicationContext, type);
                    LogUtils.d("create new file:" + fileName + " ok");
                } catch (IOException e) {
                    LogUtils.d("create new file:" + fileName + " failed.so write in failed");
                    // A failed create drops this record and leaves the cached latest file
                    // unchanged.
                    return;
                }
            }

            // Holds the encryptString output; a null result drops the record before the counter is
            // touched.
            byte[] plain = FileUtils.encryptString(content);
            if (plain == null)
                return;
            FileUtils.appendBytes(file2Write, plain, true);// 总是针对本条日志的写入
            LogUtils.d("write result to" + file2Write.getName() + "OK,size:" + content.length());
            ItemCounter.increaseItemCount(applicationContext);

            switch (type) {
                case 0:
                    lastLocateFile = file2Write;
                    LogUtils.d("alog last locate file update");
                    break;
                case 1:
                    lastBleFile = file2Write;
                    LogUtils.d("alog last ble file update");
                    break;
                default:
                    break;
            }
        }
    }

    private static boolean needNewFile(Context applicationContext, File file2Write) {
        if (applicationContext == null) {
            return true;
        }

        if (file2Write == null) {
            return true;
        }

        // Read from preferences, so the count survives restarts; see the trace at the rollover in
        // write.
        if (ItemCounter.getItemCount(applicationContext) >= ALogStrategy.maxItemCount) {
            return true;
        }

        if (!file2Write.exists()) {
            return true;
        }

        // The size check runs before the append, so a file can end above 51,200 bytes by the size
        // of its last record.
        return file2Write.exists() && file2Write.length() > ALogStrategy.maxFileSizeBytes;
    }

    @SuppressLint("PrimitiveParseDetector")
    private static File findLatestFile(File locateFile, int type) {
        //先看记录的有没有结果，有的话判断文件是不是仍然存在，存在的话就返回
        switch (type) {
            case 0:
                if (lastLocateFile != null && lastLocateFile.exists()) {
                    LogUtils.d("locate file lastWriteFile2Locate");
                    return lastLocateFile;
                }
                break;
            case 1:
                if (lastBleFile != null && lastBleFile.exists()) {
                    LogUtils.d("ble file lastWriteFile2Ble");
                    return lastBleFile;
                }
                break;
            default:
                break;
        }

        //上面没走的话 就手动查了
        final File[] files = locateFile.listFiles();

        if (files == null || files.length == 0) {
            return null;
        }

        File latestFile = null;
        // Starting at 0 means a file named 0 or a negative number is never chosen; with no
        // positive name the result is null and write creates a new file.
        long max = 0;
        for (File file : files) {
            try {
                long fileName = Long.valueOf(file.getName());
                if (fileName > max) {
                    max = fileName;
                    latestFile = file;
                }
            } catch (NumberFormatException e) {
                LogUtils.log(e);
                deleteNonNumeric(new File[]{file});
                continue;
            }
        }

        return latestFile;
    }

    private static void trimOldFiles(Context applicationContext, int type) {
        File locateDir = null;
        switch (type) {
            case 0:
                locateDir = getLocateDir(applicationContext);
                break;
            case 1:
                locateDir = getBleDir(applicationContext);
                break;
            default:
                break;
        }
        if (!locateDir.exists()) {
            return;
        }

        // 文件个数太多。需要删掉一些老文件 (本地维护的文件个数，不会超过最大值)
        final File[] files = locateDir.listFiles();

        if (files == null || files.length <= ALogStrategy.maxLocalFileCount) {
            return;
        }

        // With the default limit of 30, a directory of 33 files gives a deleteCount of 3.
        int deleteCount = files.length - ALogStrategy.maxLocalFileCount;

        File[] delFiles = null;
        try {
            delFiles = selectOldest(files, deleteCount);
        } catch (NumberFormatException e) {
            // A non-numeric name makes selectOldest throw; only non-numeric files are removed
            // then, and delFiles stays null, so numeric files wait for the next trim.
            deleteNonNumeric(files);
        } catch (Throwable e) {
            LogUtils.log(e);
        }

        if (delFiles == null || delFiles.length == 0) {
            return;
        }

        for (File file : delFiles) {
            LogUtils.d("delete" + file.getName() + "because local file too much");
            file.delete();
            notifyDeleted(file.getName());
        }
    }


    /**
     * Deletes each existing file whose name does not parse as a long; null or missing entries are
     * skipped.
     */
    private static void deleteNonNumeric(File[] files) {
        for (File file : files) {
            if (file == null || !file.exists()) {
                continue;
            }

            try {
                Long.valueOf(file.getName());
            } catch (NumberFormatException e) {
                file.delete();
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }
    }

    private static void notifyDeleted(final String name) {
        // Posting defers the notice; it reaches AlogManager.store and the background executor and
        // is written by a later write call instead of recursing into write while this one holds
        // writeLock.
        FakeMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AlogManager.writeLocate("Alog", "deleted file because too much:" + name);
            }
        });
    }

    /**
     * 把文件名时间戳最小的count个文件排到数组前面并返回
     */
    @SuppressLint("PrimitiveParseDetector")
    private static File[] selectOldest(File[] f, int count) {
        // Names are parsed on every comparison, so any non-numeric name throws
        // NumberFormatException to the caller. The given array is reordered in place and its first
        // count entries after the swaps are returned.
        for (int i = 0; i < count; i++) {
            for (int j = 1; j < f.length; j++) {
                if (Long.valueOf(f[j].getName()) < Long.valueOf(f[i].getName())) {
                    File tmp = f[j];
                    f[j] = f[i];
                    f[i] = tmp;
                }
            }
        }
        File[] res = new File[count];
        for (int i = 0; i < count; i++) {
            res[i] = f[i];
        }
        return res;
    }

    // SharedPreference-------------------------------------------------------
    private static class ItemCounter {

        public static void increaseItemCount(Context context) {
            SharedPreferences sp = LocatePrefs.getPreferences(context);
            // A missing key reads as 1, the same value resetItemCount stores.
            int count = sp.getInt("alog_item_count", 1);
            sp.edit().putInt("alog_item_count", ++count).apply();
        }

        public static int getItemCount(Context context) {
            return LocatePrefs.getPreferences(context).getInt("alog_item_count", 1);
        }

        private static void resetItemCount(Context context) {
            LocatePrefs.getPreferences(context).edit().putInt("alog_item_count", 1).apply();
        }
    }
}
