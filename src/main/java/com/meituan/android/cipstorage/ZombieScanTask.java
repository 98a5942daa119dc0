/*
 * Scans storage roots for files not accessed within a maximum age and reports a bounded set of
 * them, without deleting anything. run builds four ZombieCollector tasks, prepares them all, then
 * runs each in list order. Each collector walks its roots with FileScanner and keeps the
 * highest-scoring old files in two bounded priority queues, split by whether they are adjusted. It
 * then reports each kept file and adds it to the static counters. run resets those counters before
 * the collectors run and sends a summary from them afterwards. Limits come from the config, with
 * defaults, a cap of 100, and a rate divisor for external storage.
 */
package com.meituan.android.cipstorage;

import android.os.Build;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class ZombieScanTask extends StorageCleaner.CleanupTask {
    /**
     * Written by ZombieCollector.reportCandidates and read by run; being static, they are shared
     * by every instance.
     */
    private static int zombieCount;
    private static long zombieBytes;

    @Override // StorageCleaner.CleanupTask
    boolean accepts(StorageConfig config) {
        return config.isReportEnabled() && CipsRuntime.instance != null;
    }

    @Override // StorageCleaner.CleanupTask
    protected long getMinAge(StorageConfig config) {
        // The minimum age is the larger of the base value and the configured clean interval.
        return Math.max(super.getMinAge(config), config.getCleanInterval());
    }

    @Override // StorageCleaner.CleanupTask
    public void run(StorageConfig config) {
        checkInterrupted();
        List<ZombieCollector> tasks;
        try {
            // Any Throwable while building the collectors ends the run with no report.
            tasks = createTasks();
        } catch (Throwable th) {
            return;
        }
        checkInterrupted();
        for (StorageCleaner.CleanupTask task : tasks) {
            task.prepare();
        }
        // The counters are reset after prepare and before the first collector runs, so the summary
        // covers only this run.
        zombieBytes = 0L;
        zombieCount = 0;
        for (StorageCleaner.CleanupTask task : tasks) {
            task.run(config);
        }
        // The summary is sent only when at least one file was reported.
        if (zombieCount <= 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("count", Integer.valueOf(zombieCount));
        params.put("size", Long.valueOf(zombieBytes));
        CipsRuntime.report("cips.zombie-status", params);
    }

    private List<ZombieCollector> createTasks() {
        String path = CipsPaths.getPath(false);
        File internalCipsRootDir = path == null ? null : new File(path);
        String extPath = CipsPaths.getPath(true);
        File externalCipsRootDir = extPath == null ? null : new File(extPath);
        File internalDir = CipsPaths.getRootDir();
        // The parent of the cache directory, which holds the app's private directories.
        File appRootDir = CipsRuntime.context.getCacheDir().getParentFile();
        Set<File> internalWhitelist = new HashSet<>();
        if (internalCipsRootDir != null) {
            internalWhitelist.add(internalCipsRootDir);
        }
        // Whitelisted directories are rejected by shouldVisit, so none of their files reach the
        // queues. The internal CIPS directory is excluded here because a collector of its own
        // scans it.
        internalWhitelist.add(new File(appRootDir, "app_textures"));
        internalWhitelist.add(new File(appRootDir, "app_webview"));
        internalWhitelist.add(new File(appRootDir, "app_webviewcache"));
        internalWhitelist.add(new File(appRootDir, "cache"));
        internalWhitelist.add(new File(appRootDir, "code_cache"));
        internalWhitelist.add(new File(appRootDir, "lib"));
        File externalRootDir = CipsRuntime.context.getExternalCacheDir();
        // The parent of the external cache directory, from which the cache directory itself and
        // the external CIPS directory are excluded.
        File busCacheDir = externalRootDir == null ? null : new File(externalRootDir.getParent());
        Set<File> externalWhitelist = new HashSet<>(2);
        if (externalRootDir != null) {
            externalWhitelist.add(externalRootDir);
        }
        if (externalCipsRootDir != null) {
            externalWhitelist.add(externalCipsRootDir);
        }
        int insideLimit = getInsideLimit();
        int noAdjustLimit = getNoAdjustLimit();
        int outsideLimit = getOutsideLimit();
        double rate = getRate();
        // Example: a limit of 20 with rate 2.0 gives 10. Rate 0.1 gives 200, which is above 100,
        // so it is reported and the internal limit 20 is used instead.
        int externalAdjustedLimit = (int) (insideLimit / rate);
        if (reportOutOfRange("ExternalCIPSInsideAdjusted", externalAdjustedLimit, insideLimit, rate)) {
            externalAdjustedLimit = insideLimit;
        }
        int externalNoAdjustLimit = (int) (noAdjustLimit / rate);
        if (reportOutOfRange("ExternalCIPSInsideNoAdjusted", externalNoAdjustLimit, noAdjustLimit, rate)) {
            externalNoAdjustLimit = noAdjustLimit;
        }
        int externalOutsideLimit = (int) (outsideLimit / rate);
        if (reportOutOfRange("ExternalCIPSOutside", externalOutsideLimit, outsideLimit, rate)) {
            externalOutsideLimit = outsideLimit;
        }
        // The arguments are external flag, excluded set, inside-CIPS flag, adjusted limit,
        // non-adjusted limit, then roots. The two outside collectors use one limit for both
        // queues.
        ZombieCollector internal = new ZombieCollector(false, null, true, insideLimit, noAdjustLimit, internalCipsRootDir);
        List<ZombieCollector> tasks = Arrays.asList(internal, new ZombieCollector(false, internalWhitelist, false, outsideLimit, outsideLimit, appRootDir), new ZombieCollector(true, null, true, externalAdjustedLimit, externalNoAdjustLimit, externalCipsRootDir, internalDir), new ZombieCollector(true, externalWhitelist, false, externalOutsideLimit, externalOutsideLimit, busCacheDir));
        return tasks;
    }

    private int getInsideLimit() {
        // A non-positive config value falls back to 20. A value above 100 is reported with base 0
        // and rate 0, and replaced by the same default.
        int insideLimit = CipsRuntime.config.getMaxCount();
        if (insideLimit <= 0) {
            insideLimit = 20;
        }
        return reportOutOfRange("InnerCIPSInsideAdjusted", insideLimit, 0, 0.0d) ? 20 : insideLimit;
    }

    private int getNoAdjustLimit() {
        int limit = CipsRuntime.config.getBatchSize();
        if (limit <= 0) {
            limit = 15;
        }
        return reportOutOfRange("InnerCIPSInsideNoAdjusted", limit, 0, 0.0d) ? 15 : limit;
    }

    private int getOutsideLimit() {
        int limit = CipsRuntime.config.getMaxSizeMb();
        if (limit <= 0) {
            limit = 20;
        }
        return reportOutOfRange("InnerCIPSOutside", limit, 0, 0.0d) ? 20 : limit;
    }

    private double getRate() {
        double rate = CipsRuntime.config.getScale();
        // The negated test also catches NaN, which fails every comparison, and falls back to 2.0.
        if (!(rate > 0.0d)) {
            rate = 2.0d;
        }
        return rate;
    }

    /**
     * Only values strictly greater than 100 count as out of range; 100 itself is accepted.
     */
    private static boolean reportOutOfRange(String type, int value, int base, double rate) {
        if (value > 100) {
            Map<String, Object> params = new HashMap<>();
            params.put("e_type", type);
            params.put("e_value", Integer.valueOf(value));
            params.put("e_base", Integer.valueOf(base));
            params.put("e_rate", Double.valueOf(rate));
            CipsRuntime.report("err_info", params);
            return true;
        }
        return false;
    }

    @Override // StorageCleaner.CleanupTask
    String getName() {
        return "scan";
    }

    /**
     * Scans its roots for files past the maximum age. It keeps adjusted files and other files in
     * separate queues, each trimmed to its own limit, then reports what remains.
     */
    private static class ZombieCollector extends StorageCleaner.CleanupTask {
        private final Set<File> excluded;
        private final List<File> roots;
        private final int adjustedLimit;
        private final PriorityQueue<Pair<File, CacheInfo>> limitQueue;
        private final PriorityQueue<Pair<File, CacheInfo>> adjustedQueue;
        private final int limit;
        private final boolean external;
        private final boolean insideCips;

        ZombieCollector(boolean ext, Set<File> excluded, boolean insideCips, int insideLimit, int outsideLimit, File... roots) {
            this.roots = roots == null ? Collections.emptyList() : Arrays.asList(roots);
            this.external = ext;
            // Excluded directories are copied into a new set, and a null set means nothing is
            // excluded.
            this.excluded = excluded == null ? Collections.emptySet() : new HashSet<>(excluded);
            this.insideCips = insideCips;
            this.adjustedLimit = insideLimit;
            this.limit = outsideLimit;
            Comparator<Pair<File, CacheInfo>> comparator = new Comparator<Pair<File, CacheInfo>>() {
                @Override // java.util.Comparator
                public int compare(Pair<File, CacheInfo> file1, Pair<File, CacheInfo> file2) {
                    long liner1 = score(file1.second);
                    long liner2 = score(file2.second);
                    // The long difference is mapped to its sign instead of being cast to int,
                    // which could overflow. Example: access 1000 with size 10 scores 60400, while
                    // access 900 with size 200 scores 62000, so the first ranks lower.
                    long diff = liner1 - liner2;
                    if (diff > 0) {
                        return 1;
                    }
                    if (diff != 0) {
                        return -1;
                    }
                    return 0;
                }

                private long score(CacheInfo cacheInfo) {
                    return (cacheInfo.getAccessTime() * 60L) + (cacheInfo.size * 40L);
                }
            };
            // The comparator-only constructor needs API N; older devices pass the default capacity
            // 11 explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.adjustedQueue = new PriorityQueue<>(comparator);
                this.limitQueue = new PriorityQueue<>(comparator);
                return;
            }
            this.adjustedQueue = new PriorityQueue<>(11, comparator);
            this.limitQueue = new PriorityQueue<>(11, comparator);
        }

        @Override // StorageCleaner.CleanupTask
        boolean accepts(StorageConfig config) {
            return true;
        }

        @Override // StorageCleaner.CleanupTask
        public void run(final StorageConfig config) {
            checkInterrupted();
            // now is in seconds, and the age threshold is at least 604800 seconds (seven days).
            final long maxAge = Math.max(604800L, config.getMaxCacheAge());
            final long now = System.currentTimeMillis() / 1000;
            FileScanner.ScanCallback2 callback = new FileScanner.ScanCallback2() {
                @Override // com.meituan.android.cipstorage.FileScanner.ScanCallback2
                public boolean shouldVisit(File file) {
                    return !ZombieCollector.this.excluded.contains(file);
                }

                @Override // com.meituan.android.cipstorage.FileScanner.ScanCallback2
                public void onFilesCollected(File folder, Map<File, CacheInfo> siblings) {
                    int max;
                    PriorityQueue<Pair<File, CacheInfo>> pq;
                    ZombieCollector.this.checkInterrupted();
                    for (Map.Entry<File, CacheInfo> entry : siblings.entrySet()) {
                        CacheInfo info = entry.getValue();
                        // Taking the absolute value means access times far in the future also
                        // count as old.
                        long ageInterval = Math.abs(now - info.getAccessTime());
                        if (ageInterval >= maxAge) {
                            if (info.isAdjusted()) {
                                max = ZombieCollector.this.adjustedLimit;
                                pq = ZombieCollector.this.adjustedQueue;
                            } else {
                                max = ZombieCollector.this.limit;
                                pq = ZombieCollector.this.limitQueue;
                            }
                            pq.offer(Pair.create(entry.getKey(), entry.getValue()));
                            // Polling removes the lowest scores, so the queue keeps the max
                            // highest-scoring entries. Example: with max 2 and scores 5, 9, 7,
                            // score 5 is dropped. A limit of 0, such as 20 divided by rate 25,
                            // keeps nothing.
                            while (pq.size() > max) {
                                pq.poll();
                            }
                        }
                    }
                }
            };
            // The queues are shared by all roots, so each limit applies to the roots combined, not
            // to each root.
            for (File root : this.roots) {
                FileScanner.scan(root, callback);
            }
            // Adjusted candidates are reported before non-adjusted ones.
            reportCandidates(true);
            reportCandidates(false);
        }

        @Override // StorageCleaner.CleanupTask
        String getName() {
            return "";
        }

        private void reportCandidates(boolean adjusted) {
            PriorityQueue<Pair<File, CacheInfo>> list = adjusted ? this.adjustedQueue : this.limitQueue;
            // Iterating a PriorityQueue does not follow score order.
            for (Pair<File, CacheInfo> pair : list) {
                CacheInfo info = pair.second;
                Map<String, Object> params = new HashMap<>();
                String path = null;
                try {
                    // The canonical path is preferred, falling back to the absolute path when
                    // resolution throws.
                    path = pair.first.getCanonicalPath();
                } catch (IOException e) {
                }
                if (path == null) {
                    path = pair.first.getAbsolutePath();
                }
                params.put("path", path);
                params.put("size", Long.valueOf(info.size));
                params.put("access", Long.valueOf(info.getAccessTime()));
                params.put("adjusted", Boolean.valueOf(adjusted));
                params.put("external", Boolean.valueOf(this.external));
                params.put("inside_cips", Boolean.valueOf(this.insideCips));
                CipsRuntime.report("cips.zombie", params);
                // Feeds the totals that the outer run reports as "cips.zombie-status".
                ZombieScanTask.zombieBytes += info.size;
                ZombieScanTask.zombieCount++;
            }
        }
    }
}
