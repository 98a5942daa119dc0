/*
 * Tracks files in one directory together with their last-access times and keeps at most maxSize
 * units. Whenever adding a file would exceed that limit, the least recently touched file is
 * deleted. The constructor scans existing files into the map, getFile finds a file by name and
 * refreshes its time, and addFile makes room before registering a file. Because sizeOf counts
 * every file as 1, maxSize is really a file count, and the public constructor sets it to 7.
 */
package com.meituan.android.common.kitefly.utils;

import com.meituan.android.common.kitefly.DebugFlags;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

//程序缓存 按最后修改时间淘汰最老的文件
public class FileCache {
    private final File directory;
    /**
     * Maps each tracked file to its last-access time in milliseconds and decides eviction order.
     * Iteration must hold the map's own lock, as synchronizedMap requires, which is why the loops
     * below synchronize on it.
     */
    private final Map<File, Long> fileTimestamps = Collections.synchronizedMap(new HashMap<File, Long>());
    private int maxSize;
    /**
     * Holds the running total of sizeOf over tracked files, first seeded by scanDirectory.
     */
    private final AtomicInteger currentSize;

    private FileCache(File cacheDir, int maxSize) {
        directory = cacheDir;
        this.maxSize = maxSize;
        currentSize = new AtomicInteger();

        scanDirectory();
    }

    public FileCache(File cacheDir) {
        this(cacheDir, 7);
    }

    /**
     * 扫描文件夹，将存量的数据放入数据结构中
     */
    private void scanDirectory() {
        try {
            // Creates the directory if it is missing. If listFiles still returns null, the cache
            // stays empty with size 0.
            if (directory == null || fileTimestamps == null) {
                return;
            }
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File[] files = directory.listFiles();
            if (files == null) {
                return;
            }
            int size = 0;
            synchronized (fileTimestamps) {
                for (File f : files) {
                    size += sizeOf(f);
                    // Files already on disk keep their stored modification time, so they rank
                    // older than anything touched in this process.
                    fileTimestamps.put(f, f.lastModified());
                }
            }
            currentSize.set(size);
        } catch (Throwable e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public File getFile(String url) {
        synchronized (fileTimestamps) {
            for (Map.Entry<File, Long> entry : fileTimestamps.entrySet()) {
                Object fileObj = entry.getKey();
                if (fileObj instanceof File) {
                    File file = (File) fileObj;
                    // Matches on the bare file name only. A hit updates both the file's time on
                    // disk and its map entry, making it the newest.
                    if (file.getName().equals(url)) {
                        Long now = Long.valueOf(System.currentTimeMillis());
                        file.setLastModified(now);
                        fileTimestamps.put(file, now);
                        notifyChanged();
                        return file;
                    }
                }
            }
        }

        // On a miss, the returned File is neither created nor tracked; it becomes part of the
        // cache only after being passed to addFile.
        File file = new File(directory, url);
        notifyChanged();
        return file;
    }


    public void addFile(String name, File file) {
        try {
            int fileSize = sizeOf(file);
            int currentSize = this.currentSize.get();
            // Evicts until the new file fits. With 7 tracked files, 7 + 1 > 7 evicts one, and 6 +
            // 1 = 7 stops the loop. A zero return means nothing could be evicted, and breaking
            // then prevents an endless loop.
            while (currentSize + fileSize > maxSize) {
                int freedSize = evictOldest();
                if (freedSize == 0) {
                    break;
                }
                currentSize = this.currentSize.addAndGet(-freedSize);
            }
            this.currentSize.addAndGet(fileSize);
            Long now = Long.valueOf(System.currentTimeMillis());
            file.setLastModified(now);
            synchronized (fileTimestamps) {
                fileTimestamps.put(file, now);
            }
            notifyChanged();
        } catch (Throwable e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }
    }


    private int sizeOf(File obj) {
        return 1;
    }

    private void notifyChanged() {
    }

    /**
     * 删除最老日志文件
     */
    private int evictOldest() {
        try {
            if (!fileTimestamps.isEmpty()) {
                File evictFile = null;
                Set<Map.Entry<File, Long>> fileSet = this.fileTimestamps.entrySet();
                synchronized (fileTimestamps){
                    Long eldestAge = null;
                    // Scans linearly for the smallest timestamp; on ties, the first entry in
                    // HashMap iteration order is kept.
                    for (Map.Entry<File, Long> entry : fileSet) {
                        if (eldestAge == null) {
                            evictFile = entry.getKey();
                            eldestAge = entry.getValue();
                        } else {
                            Long fTime = entry.getValue();
                            if (fTime < eldestAge) {
                                eldestAge = fTime;
                                evictFile = entry.getKey();
                            }
                        }
                    }
                }
                int size = sizeOf(evictFile);
                // The map entry is removed only after the file is actually deleted from disk.
                if (evictFile != null && evictFile.delete()) {
                    fileTimestamps.remove(evictFile);
                }
                return size;
            }
        } catch (Throwable e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
