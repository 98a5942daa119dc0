/*
 * Walks a directory tree breadth-first and hands the callback one group of regular files per
 * visited directory, together with that directory. One queue holds files and directories, with a
 * null marker after each directory's children. A parallel parents queue receives each visited
 * directory, so the n-th null marker pops the n-th directory. Before a group is delivered,
 * flushGroup may copy the directory's access time onto its files. A root that is itself a file is
 * delivered alone, with a null directory.
 */
package com.meituan.android.cipstorage;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

final class FileScanner {

    /**
     * shouldVisit decides whether a directory's children are listed at all, and onFilesCollected
     * receives each non-empty group of files with its directory.
     */
    interface ScanCallback2 {
        void onFilesCollected(File file, Map<File, CacheInfo> map);

        boolean shouldVisit(File file);
    }

    static void scan(File root, ScanCallback2 callback) {
        if (root == null || !root.exists()) {
            return;
        }
        if (root.isFile()) {
            flushGroup(null, Collections.singletonMap(root, CacheInfo.of(root)), callback);
            return;
        }
        Map<File, CacheInfo> group = new HashMap<>();
        Queue<File> tasks = new LinkedList<>();
        Queue<File> parents = new LinkedList<>();
        File lastDir = null;
        tasks.offer(root);
        do {
            File file = tasks.poll();
            // a null entry marks the end of one directory's children; the directory itself waits in parents
            if (file == null) {
                lastDir = parents.poll();
                if (!group.isEmpty()) {
                    flushGroup(lastDir, group, callback);
                    // A fresh map is created rather than clearing the old one, so the map handed
                    // to the callback is not altered afterwards.
                    group = new HashMap<>();
                }
            } else if (file.isDirectory()) {
                // A rejected directory gets no null marker and no parents entry, which keeps the
                // two queues paired.
                if (callback.shouldVisit(file)) {
                    File[] children = file.listFiles();
                    if (children != null && children.length > 0) {
                        for (File child : children) {
                            tasks.offer(child);
                        }
                    }
                    // The marker is queued even when listFiles returns null or nothing. Example:
                    // for root R holding file a and directory D holding file x, the first null
                    // pops R and flushes {a}, and the second pops D and flushes {x}.
                    tasks.offer(null);
                    parents.offer(file);
                }
            } else {
                group.put(file, CacheInfo.of(file));
            }
        } while (!tasks.isEmpty());
    }

    // Files of an adjusted directory take over its access time when none of them is adjusted
    // and all were created and modified before that access.
    private static void flushGroup(File dir, Map<File, CacheInfo> group, ScanCallback2 callback) {
        CacheInfo dirInfo = dir == null ? null : CacheInfo.of(dir);
        if (dirInfo != null && dirInfo.isAdjusted()) {
            boolean shouldUpdate = true;
            Iterator<CacheInfo> it = group.values().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                CacheInfo child = it.next();
                // Example: a directory accessed at 100 with a child created at 80 and modified at
                // 90 gives the child access time 100. A single child modified at 100 blocks the
                // update for the whole group, because the comparison uses <=.
                if (child.isAdjusted() || dirInfo.accessTime <= child.createTime || dirInfo.accessTime <= child.modifyTime) {
                    shouldUpdate = false;
                    break;
                }
            }
            if (shouldUpdate) {
                for (CacheInfo child : group.values()) {
                    child.accessTime = dirInfo.accessTime;
                }
            }
        }
        // The group is delivered whether or not its times were changed.
        callback.onFilesCollected(dir, group);
    }
}
