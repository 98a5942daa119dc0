/*
 * Checks the app-wide holders that are set when the application starts, DefaultSubject's replay
 * and repeat suppression, and MainThread.pollUntil's timing. The pollUntil tests advance
 * Robolectric's main looper clock by hand to place each check in time.
 */
package com.zallerex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zallerex.android.AppPreferences;
import com.zallerex.android.ResourcesKt;
import com.zallerex.android.os.MainThread;
import com.zallerex.rxjava.DefaultSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    @Test
    public void holdersAreSetWhenTheApplicationStarts() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.getApplication());
        // getContext wraps the application, so its base context is the application itself.
        assertSame(app, AppContext.getContext().getBaseContext());
        // The preferences name is the package name followed by "_preferences".
        assertEquals(app.getPackageName() + "_preferences", AppPreferences.getPreferencesName());
        assertEquals(app.getResources().getConfiguration(), ResourcesKt.getAppResources().getConfiguration());
    }

    @Test
    public void defaultSubjectReplaysItsValueAndSkipsRepeats() {
        DefaultSubject<String> subject = new DefaultSubject<>("a");
        // Subscribing replays the initial "a". Setting "a" again emits nothing, and of the two "b"
        // values only the first is emitted.
        TestObserver<String> observer = subject.test();
        subject.setValue("a");
        subject.setValue("b");
        subject.setValue("b");
        observer.assertValues("a", "b");
        assertEquals("b", subject.getValue());
    }

    @Test
    public void pollUntilGivesUpAtTheTimeout() {
        final List<Boolean> outcomes = new ArrayList<>();
        final int[] checks = {0};
        // Checks every 100 ms with a 300 ms timeout. The condition only turns true on the 101st
        // check, so the timeout ends the poll first.
        MainThread.pollUntil(() -> ++checks[0] > 100, timeout -> {
            outcomes.add(timeout);
            return kotlin.Unit.INSTANCE;
        }, 100, 300);
        // By 250 ms the checks at 100 and 200 ms have run and none has ended the poll.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertTrue(outcomes.isEmpty());
        // Passing 300 ms fires the timeout, which calls the callback once with true.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, outcomes.size());
        assertTrue(outcomes.get(0));
        // Checked once on the calling thread, then at 100 and 200 ms.
        assertEquals(3, checks[0]);
    }

    @Test
    public void pollUntilRunsAtOnceWhenTheConditionHolds() {
        final List<Boolean> outcomes = new ArrayList<>();
        // A condition that already holds calls back at once, on the calling thread and without
        // idling the looper, with false.
        MainThread.pollUntil(() -> true, timeout -> {
            outcomes.add(timeout);
            return kotlin.Unit.INSTANCE;
        }, 100, 300);
        assertEquals(1, outcomes.size());
        assertFalse(outcomes.get(0));
    }
}
