/*
 * Checks the async task and loader base classes with their work run inline on the test thread, so
 * only the main-looper hand-off needs idle(). The task subclass records its callbacks in order.
 * The loader subclass counts its loads and can be set to throw. The loader test goes through a
 * first start, a stop and restart that reuses the kept data, and a content change whose load
 * fails.
 */
package com.sankuai.android.spawn.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class ModelTasksTest {

    /**
     * Runs each Runnable on the calling thread, so the work is finished before executeOnExecutor
     * or a dispatch returns.
     */
    private static final Executor NOW = Runnable::run;

    private static class Task extends AbstractModelAsyncTask<String> {
        /**
         * When set, compute throws this instead of returning done.
         */
        final Exception failure;
        /**
         * Callback names in call order, compared as the list's string form.
         */
        final List<String> calls = new ArrayList<>();

        Task(Exception failure) {
            this.failure = failure;
        }

        @Override
        protected String compute() throws Exception {
            if (failure != null) {
                throw failure;
            }
            return "done";
        }

        @Override
        public void onSuccess(String result) { calls.add("success " + result); }

        @Override
        public void onError(Exception e) { calls.add("error " + e.getMessage()); }

        @Override
        public void onTaskFinished() { calls.add("finished"); }
    }

    @Test
    public void aTaskHandsItsResultOrErrorBackOnTheMainThreadThenFinishes() {
        Task ok = new Task(null);
        ok.executeOnExecutor(NOW);
        shadowOf(Looper.getMainLooper()).idle();
        // The result comes first and finished after it; both arrive only once the main looper is
        // idled.
        assertEquals("[success done, finished]", ok.calls.toString());

        Task failing = new Task(new IOException("offline"));
        failing.executeOnExecutor(NOW);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error offline, finished]", failing.calls.toString());
        // A failed task keeps no result.
        assertNull(failing.getResult());
    }

    private static class Loader extends AbstractModelLoader<String> {
        /**
         * Set between loads to make the next loadData throw.
         */
        IOException failure;
        /**
         * Counts loadData calls and also numbers the returned page, so page 1 means the first
         * load.
         */
        int loads;

        Loader() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected String loadData() throws IOException {
            loads++;
            if (failure != null) {
                throw failure;
            }
            return "page " + loads;
        }

        @Override
        protected Executor dispatchExecutor() {
            return NOW;
        }
    }

    @Test
    public void aLoaderDeliversWhatItLoadedAndKeepsItsFailure() {
        Loader loader = new Loader();
        List<String> delivered = new ArrayList<>();
        // Each delivery is appended, including null, so the list shows every delivery to listener
        // 1.
        loader.registerListener(1, (l, data) -> delivered.add(data));
        loader.startLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[page 1]", delivered.toString());

        // Started again with data kept and nothing changed: the kept data comes back, no new load.
        loader.stopLoading();
        loader.startLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[page 1, page 1]", delivered.toString());
        // loads still being 1 shows that the second delivery came from kept data.
        assertEquals(1, loader.loads);

        IOException offline = new IOException("offline");
        loader.failure = offline;
        // A content change forces a new load, which throws: listeners get null, and the same
        // exception instance is kept for getException.
        loader.onContentChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[page 1, page 1, null]", delivered.toString());
        assertSame(offline, loader.getException());
    }
}
