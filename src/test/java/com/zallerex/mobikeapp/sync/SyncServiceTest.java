/*
 * Covers the sync service in three tests. The first registers one listener on every category and
 * triggers with 128. It then finds the sync service among the application's started services, runs
 * its start command, and waits for the executor to finish. The second fills every core worker with
 * blocked tasks so sync tasks stay queued, then starts the same trigger twice. The third checks
 * that the profile cache keeps its last sync time per user.
 */
package com.zallerex.mobikeapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The sync service as a screen starts it by a trigger: it runs the categories whose flags share a bit
 * with the trigger and tells their listeners; signed out, each user's sync fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    @Test
    public void triggerSyncsItsCategoriesAndTellsListeners() throws Exception {
        final List<String> calls = new ArrayList<>();
        SyncListener listener = new SyncListener() {
            @Override public void onStart(SyncCategory category) { calls.add("start " + category); }
            @Override public void onSuccess(SyncCategory category) { calls.add("success " + category); }
            @Override public void onFailure(SyncCategory category) { calls.add("failure " + category); }
        };
        // Listeners are held statically per category, so they outlive this test unless
        // removeListener is called below.
        for (SyncCategory category : SyncCategory.values()) {
            SyncService.addListener(category, listener);
        }

        // The pay screens' trigger: the trial info and state flags have bit 128, the wallet's not.
        assertTrue(SyncService.startSyncByTrigger(128));
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        do {
            // the application's start may have started other services first
            started = shadowOf(app).getNextStartedService();
        } while (!SyncService.class.getName().equals(started.getComponent().getClassName()));
        // The start command puts the triggered tasks on the service's executor. shutdown lets
        // queued tasks finish but refuses new ones, and awaitTermination blocks up to 10 seconds
        // for them.
        SyncService service = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1).get();
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(10, TimeUnit.SECONDS));
        // Any listener calls posted to the main looper are delivered here, before calls is read.
        shadowOf(Looper.getMainLooper()).idle();

        SyncService.removeListener(listener);
        // The calls are sorted because the two categories report in no fixed order. Each must get
        // one start and, with no user signed in, one failure.
        List<String> sorted = new ArrayList<>(calls);
        Collections.sort(sorted);
        assertEquals(Arrays.asList("failure I18N_STATE", "failure USER_AUTHORITY",
                "start I18N_STATE", "start USER_AUTHORITY"), sorted);
    }

    @Test
    public void aTriggerRepeatedWhileItsTasksWaitQueuesThemOnce() throws Exception {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        final CountDownLatch release = new CountDownLatch(1);
        // every worker waits, so the sync tasks stay queued
        for (int i = 0; i < service.executor.getCorePoolSize(); i++) {
            service.executor.execute(() -> {
                try { release.await(); } catch (InterruptedException e) { }
            });
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class)
                .putExtra("PARA_TRIGGER_TYPE", 128);

        // Two start commands with the same trigger, start ids 1 and 2, leave only 2 tasks queued,
        // not 4: each bit-128 category is queued once.
        service.onStartCommand(intent, 0, 1);
        service.onStartCommand(intent, 0, 2);

        assertEquals(2, service.executor.getQueue().size());
        // Releasing the latch lets the blocking tasks end, so the queued tasks run and the
        // executor can terminate within the timeout.
        release.countDown();
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(10, TimeUnit.SECONDS));
    }

    @Test
    public void anotherUsersLastSyncTimeIsNotTheCachedOne() {
        UserProfileSyncCache cache = new UserProfileSyncCache();
        // An entry saved with 1000L for user first must not be returned for user second, which
        // gets 0 instead.
        cache.saveCache("first", 1000L, 1, () -> "{}");

        assertEquals(0L, cache.lastSyncTime("second"));
    }
}
