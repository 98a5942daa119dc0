package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Runs the storage cleanup tasks that the config allows, each at most once per its minimum age
 * (seconds), remembering when each last ran.
 */
final class StorageCleaner {
    private static final String PREFS = "cips_cleaner";

    private final List<CleanupTask> tasks = Arrays.asList(new ZombieCleaner(), new ZombieScanTask());

    void run(Context context, StorageConfig config) {
        if (!config.isEnabled()) {
            return;
        }
        SharedPreferences runs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis() / 1000;
        for (CleanupTask task : tasks) {
            if (!task.accepts(config)) {
                continue;
            }
            long last = runs.getLong(task.getName(), 0L);
            if (now - last < task.getMinAge(config)) {
                continue;
            }
            try {
                task.prepare();
                task.run(config);
                runs.edit().putLong(task.getName(), now).apply();
            } catch (CancellationException e) {
                return;
            }
        }
    }

    /**
     * One cleanup job. A run stops (CancellationException) once its thread is interrupted or it
     * has run longer than {@link #MAX_RUN_MILLIS} since prepare().
     */
    abstract static class CleanupTask {
        static final long MAX_RUN_MILLIS = 60_000L;

        private long startedAt;

        abstract boolean accepts(StorageConfig config);

        abstract void run(StorageConfig config);

        abstract String getName();

        protected long getMinAge(StorageConfig config) {
            return config.getCleanInterval();
        }

        void prepare() {
            startedAt = System.currentTimeMillis();
        }

        void checkInterrupted() {
            if (Thread.currentThread().isInterrupted()) {
                throw new CancellationException(getName() + " interrupted");
            }
            if (startedAt > 0 && System.currentTimeMillis() - startedAt > MAX_RUN_MILLIS) {
                throw new CancellationException(getName() + " took too long");
            }
        }
    }
}
