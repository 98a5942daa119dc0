/*
 * Guards the log storage with two locks taken in a fixed order: a static ReentrantLock shared by
 * this process's threads, then an exclusive FileLock on kitefly_db.lock for other processes. Each
 * acquire must be matched by exactly one release on the same thread; release gives back the file
 * lock, closes the file and then unlocks the thread lock.
 */
package com.meituan.android.common.kitefly.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Exclusive use of the SDK's log storage: one thread of this process at a time, and one process
 * of the app at a time through a lock on a file in the app's files. A session is taken with
 * {@link #acquire} (or {@link #open}) and given back with {@link #release} (or {@link #close}).
 */
public class DbSession {
    private static final ReentrantLock threadLock = new ReentrantLock();
    static final String LOCK_FILE = "kitefly_db.lock";

    private RandomAccessFile file;
    private FileLock fileLock;
    private boolean released;

    private DbSession() {
    }

    /** Waits for the storage; the process lock is skipped where the lock file can't be had. */
    public static DbSession acquire(Context context) {
        DbSession session = new DbSession();
        // The thread lock is taken outside the try, so a session always holds it and release
        // always has a lock to give back.
        threadLock.lock();
        try {
            session.file = new RandomAccessFile(new File(context.getFilesDir(), LOCK_FILE), "rw");
            // Blocks until another process releases its lock; a second acquire on a thread that
            // already holds a session gets the thread lock again (it is reentrant), but this call
            // throws OverlappingFileLockException, which is caught below.
            session.fileLock = session.file.getChannel().lock();
        } catch (IOException | RuntimeException e) {
            KiteLog.error("FLY_DEBUG", "DbSession acquire", e);
        }
        return session;
    }

    public static DbSession open(Context context) {
        return acquire(context);
    }

    public synchronized void release() {
        // A second release returns here, so the thread lock is unlocked once per acquire;
        // ReentrantLock.unlock throws if called on a thread other than the one that acquired.
        if (released) {
            return;
        }
        released = true;
        try {
            if (fileLock != null) {
                fileLock.release();
            }
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            KiteLog.error("FLY_DEBUG", "DbSession release", e);
        } finally {
            threadLock.unlock();
        }
    }

    public void close() {
        release();
    }
}
