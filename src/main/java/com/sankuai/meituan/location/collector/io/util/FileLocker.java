/*
 * Takes an exclusive, non-blocking lock on a file through a FileOutputStream's channel, and
 * returns the stream and lock together in a holder, or null when the lock cannot be had. Opening
 * the stream without append mode truncates the file. Callers later pass the holder to release,
 * which frees the lock and then closes the stream.
 */
package com.sankuai.meituan.location.collector.io.util;

import com.sankuai.meituan.location.collector.utils.CollectorLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

// 本类用来对指定文件进行加文件锁操作,成功返回FileLockHolder
// 失败返回null;
public class FileLocker {
    /**
     * The stream is kept alongside the lock because closing its channel also drops the lock, so
     * the stream must stay open for as long as the lock is held.
     */
    public static class FileLockHolder {
        public FileOutputStream stream;
        public FileLock lock;

        public FileLockHolder(FileOutputStream inStream,
                              FileLock inLock) {
            this.stream = inStream;
            this.lock = inLock;
        }
    }

    public static FileLockHolder acquire(File file) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // tryLock returns null when another process holds an overlapping lock. An overlapping
            // lock held within this same JVM throws instead, and the catch below handles that.
            FileLock lock = outputStream.getChannel().tryLock();
            if (lock != null && lock.isValid()) {
                CollectorLog.log("file lock");
                return new FileLockHolder(outputStream, lock);
            }
        } catch (Exception e) {
            CollectorLog.logError(e);
        }
        // 未拿到锁时关闭已打开的流
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                CollectorLog.logError(e);
            }
        }
        return null;
    }

    /**
     * A null holder is ignored. The lock is released before the stream is closed, and each step
     * logs its own IOException, so a failed release does not skip the close.
     */
    public static void release(FileLockHolder holder) {
        if (holder == null) {
            return;
        }
            if (holder.lock != null && holder.lock.isValid()) {
                try{
                    holder.lock.release();
                }catch (IOException e){
                    CollectorLog.logError(e);
                }

                try{
                    holder.stream.close();
                }catch (IOException e){
                    CollectorLog.logError(e);
                }
            }
    }
}
