/*
 * Writes one record into every collector file that already exists, and reads whole files into
 * memory. save catches everything. It builds a CollectorFileFilter whose accept callback does the
 * writing, then hands that filter to CollectorStorage.applyToFiles. The public methods are static
 * synchronized and share the class lock, so writes and reads from different threads never overlap.
 */
package com.sankuai.meituan.location.collector.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.sankuai.meituan.location.collector.io.CollectorFileFilter;
import com.sankuai.meituan.location.collector.io.CollectorStorage;

/**
 * Appends collector records to the existing collector files and reads files back.
 */
public class CollectorFileUtil {

    /**
     * Any error from the file walk is logged and swallowed, so callers get no failure signal.
     */
    public static synchronized void save(final byte[] bytes) {
        try {
            saveToAllFiles(bytes);
        } catch (Throwable e) {
            CollectorLog.logException(e);
        }
    }

    private static void saveToAllFiles(final byte[] bytes) {
        CollectorFileFilter writeFileFilter = new CollectorFileFilter() {
            @Override
            public boolean accept(File file) {
                // The write happens as a side effect of accept. The returned boolean only says
                // whether this file was written.
                return writeIfExists(bytes, file);
            }
        };
        CollectorStorage.applyToFiles(writeFileFilter);
    }

    private static boolean writeIfExists(byte[] bytes, final File file) {
        if (file == null) {
            return false;
        }

        // Missing files are skipped rather than created, so a file receives records only after
        // something else has created it.
        if (!file.exists()) {
            return false;
        }

        try {
            writeBytes(file, bytes, true);
            CollectorLog.log("CollectorFileUtil writeFile " + file.getAbsolutePath() + " length " + file.length());
            return true;
        } catch (Throwable throwable) {
            CollectorLog.logException(throwable);
            return false;
        }
    }

    /**
     * Opens the file in append or truncate mode according to append. It returns true only if the
     * write and the first close succeed; any failure is logged and gives false. The second close
     * in finally is harmless on an already closed stream.
     */
    public static synchronized boolean writeBytes(File file, byte[] bytes, boolean append) {
        FileOutputStream fos = null;
        DataOutputStream dos = null;
        try {
            fos = new FileOutputStream(file, append);
            dos = new DataOutputStream(fos);
            dos.write(bytes);
            dos.close();
            return true;
        } catch (Throwable e) {
            CollectorLog.logException(GzipUtil.class, e);
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException io) {
                    CollectorLog.logException(GzipUtil.class, io);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException io) {
                    CollectorLog.logException(CollectorFileUtil.class,io);
                }
            }
        }
        return false;
    }

    public static synchronized byte[] readBytes(File file) {
        byte[] buffer = null;
        BufferedInputStream bis = null;
        DataInputStream dis = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            dis = new DataInputStream(bis);
            // The buffer is sized from file.length() cast to int, and one read call is made into
            // it. If the file cannot be opened, null is returned. An error after allocation
            // returns the buffer as it stands.
            buffer = new byte[(int) file.length()];
            dis.read(buffer);
            dis.close();
        } catch (Throwable e) {
            CollectorLog.logException(CollectorFileUtil.class, e);
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException io) {
                    CollectorLog.logException(CollectorFileUtil.class, io);
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException io) {
                    CollectorLog.logException(CollectorFileUtil.class, io);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException io) {
                    CollectorLog.logException(CollectorFileUtil.class, io);
                }
            }
        }
        return buffer;
    }
}
