/*
 * Exercises the storage layer: editor batching, per-type removal, importing shared preferences,
 * the zombie cleaner, the file scanner and the zombie scan task. setUp rebuilds CipsRuntime for
 * every test with a reporter that appends each report's id and values to two parallel lists, and
 * an executor that discards every task. Only work done synchronously inside the call under test
 * can therefore show up. Tests find a report by the index of its id in ids and read the values at
 * the same index in events.
 */
package com.meituan.android.cipstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CipStorageTest {
    /**
     * Parallel to events: ids.get(i) names the report whose values are events.get(i); both lists
     * are emptied in setUp.
     */
    private static final List<String> ids = new ArrayList<>();
    private static final List<Map<String, Object>> events = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ids.clear();
        events.clear();
        // Drops the previous runtime so init installs this test's reporter and executor.
        CipsRuntime.instance = null;
        CipsRuntime.init(context, null, new EventReporter() {
            @Override
            public void report(String id, Map<String, Object> values) {
                ids.add(id);
                events.add(values);
            }
        }, new TaskExecutor() {
            @Override
            public void post(Runnable task) {
            }

            @Override
            public void postDelayed(Runnable task, long delayMillis) {
            }

            @Override
            public void postAtFront(Runnable task) {
            }
        });
    }

    /**
     * Writes `bytes` zero bytes, creating the parent directories first, and returns the file so
     * callers can keep it.
     */
    private static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void editorWritesOnApplyAndRemovesPerType() {
        CipStorageDirs storage = CipStorageDirs.getInstance(null, "bike_test", 2);
        // Puts are buffered in the Editor; the null read just below shows nothing is stored before
        // apply.
        CipStorageDirs.Editor editor = storage.edit().putString("a", "1").putInt("n", 2);
        assertNull(storage.getString("a", null));
        editor.apply();
        assertEquals("1", storage.getString("a", null));
        assertEquals(2, storage.getInt("n", 0));

        storage.setString("c", "cached", CipStorageType.CACHE_DATA);
        // remove names a type, so dropping "c" from CACHE_DATA leaves "a" in the default type in
        // place, as the last check shows.
        storage.edit().remove("c", CipStorageType.CACHE_DATA).apply();
        assertNull(storage.getString("c", null, CipStorageType.CACHE_DATA));
        assertEquals("1", storage.getString("a", null));
    }

    @Test
    public void valuesImportedIntoAStorageAreReadByTheChannelOfTheSameName() {
        context.getSharedPreferences("passport", Context.MODE_PRIVATE).edit()
                .putString("code", "86").putBoolean("agreed", true).commit();
        CipStorageDirs storage = CipStorageDirs.getInstance(context, "homepage_passport");

        // Copies the keys of the "passport" preferences into the storage; a channel opened under
        // the same name then reads both the string and the boolean.
        CipStorageHelper.importFromSharedPreferences(storage, CipStorageType.DEFAULT_MODE, "passport");

        CipsChannel channel = CipsChannel.instance(context, "homepage_passport", 2);
        assertEquals("86", channel.getString("code", ""));
        assertTrue(channel.getBoolean("agreed", false));
    }

    @Test
    public void zombieCleanerDeletesWhiteListedPathsAndReportsFreedBytes() throws Exception {
        final File dir = new File(context.getCacheDir(), "zombies");
        write(new File(dir, "a.bin"), 100);
        write(new File(dir, "sub/b.bin"), 50);
        final File missing = new File(context.getCacheDir(), "missing");
        // The white list mixes a populated directory, a path that doesn't exist and an empty
        // string; only the existing path gets its own key in the report.
        StorageConfig config = new StorageConfig.DefaultStorageConfig() {
            @Override
            public List<String> getWhiteList() {
                return Arrays.asList(dir.getPath(), missing.getPath(), "");
            }
        };

        // Expects exactly one "zombie" report, carrying the total freed bytes under "size" and the
        // bytes freed per path under that path.
        new ZombieCleaner().run(config);

        assertFalse(dir.exists());
        assertEquals(Collections.singletonList("zombie"), ids);
        Map<String, Object> values = events.get(0);
        long size = (Long) values.get("size");
        // The two files hold 100 + 50 = 150 bytes, and the assertion only demands that lower
        // bound.
        assertTrue("freed at least the files' bytes: " + size, size >= 150);
        // With a single existing path, its per-path amount equals the total.
        assertEquals(size, values.get(dir.getPath()));
        assertFalse(values.containsKey(missing.getPath()));
    }

    @Test
    public void fileScannerGroupsDirectFilesPerDirectoryAndSkipsUnvisited() throws Exception {
        File root = new File(context.getCacheDir(), "scan");
        write(new File(root, "x"), 1);
        write(new File(root, "d/y"), 1);
        write(new File(root, "skip/z"), 1);
        new File(root, "empty/inner").mkdirs();
        final File skip = new File(root, "skip");
        // Maps each directory the callback reports to the names of the files directly inside it.
        final Map<File, List<String>> groups = new HashMap<>();
        FileScanner.scan(root, new FileScanner.ScanCallback2() {
            @Override
            public void onFilesCollected(File dir, Map<File, CacheInfo> files) {
                List<String> names = new ArrayList<>();
                for (File f : files.keySet()) {
                    names.add(f.getName());
                }
                groups.put(dir, names);
            }

            @Override
            public boolean shouldVisit(File file) {
                return !file.equals(skip);
            }
        });
        // Two groups: root with x and d with y; shouldVisit refuses skip, so z never appears, and
        // empty/inner holds no files, so it yields no group.
        assertEquals(2, groups.size());
        assertEquals(Collections.singletonList("x"), groups.get(root));
        assertEquals(Collections.singletonList("y"), groups.get(new File(root, "d")));

        // a plain-file root comes alone, with no directory
        groups.clear();
        File single = new File(root, "x");
        FileScanner.scan(single, new FileScanner.ScanCallback2() {
            @Override
            public void onFilesCollected(File dir, Map<File, CacheInfo> files) {
                groups.put(dir, new ArrayList<>(Collections.singletonList(files.keySet().iterator().next().getName())));
            }

            @Override
            public boolean shouldVisit(File file) {
                return true;
            }
        });
        // A plain-file root is reported with a null directory, so its group sits under the null
        // key.
        assertEquals(Collections.singletonList("x"), groups.get(null));
    }

    @Test
    public void zombieScanReportsStaleFilesAndLimitsOutOfRange() throws Exception {
        File stale = write(new File(CipsPaths.getPath(false), "old.dat"), 10);
        // 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, which is more than Integer.MAX_VALUE; the L on
        // 30L keeps the whole product in long arithmetic.
        FileTime old = FileTime.fromMillis(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
        Files.getFileAttributeView(stale.toPath(), BasicFileAttributeView.class).setTimes(old, old, old);
        write(new File(CipsPaths.getPath(false), "fresh.dat"), 10);
        // the directory's access is not after its last change, so its files keep their own times
        FileTime now = FileTime.fromMillis(System.currentTimeMillis());
        FileTime later = FileTime.fromMillis(System.currentTimeMillis() + 3600_000L);
        // setTimes takes (lastModified, lastAccess, create): modified one hour ahead, accessed
        // now, creation time left unchanged.
        Files.getFileAttributeView(stale.getParentFile().toPath(), BasicFileAttributeView.class).setTimes(later, now, null);
        CipsRuntime.config = new StorageConfig.DefaultStorageConfig() {
            @Override
            public int getMaxCount() {
                // A maximum count of 150 makes the task report err_info with e_type
                // InnerCIPSInsideAdjusted, as the checks below expect.
                return 150;
            }
        };
        try {
            // finally puts the default config back even if the task throws, so later tests never
            // see the count of 150.
            new ZombieScanTask().run(CipsRuntime.config);
        } finally {
            CipsRuntime.config = new StorageConfig.DefaultStorageConfig();
        }

        assertTrue(ids.contains("err_info"));
        assertEquals("InnerCIPSInsideAdjusted", events.get(ids.indexOf("err_info")).get("e_type"));
        List<String> paths = new ArrayList<>();
        // Collects the file name from every cips.zombie report; only old.dat, backdated 30 days,
        // should be among them.
        for (int i = 0; i < ids.size(); i++) {
            if ("cips.zombie".equals(ids.get(i))) {
                paths.add(new File((String) events.get(i).get("path")).getName());
            }
        }
        assertTrue(paths.contains("old.dat"));
        assertFalse(paths.contains("fresh.dat"));
        Map<String, Object> status = events.get(ids.indexOf("cips.zombie-status"));
        // The cips.zombie-status report's count must match the number of cips.zombie reports.
        assertEquals(paths.size(), status.get("count"));
    }
}
