/*
 * Checks how MyApplication starts under Robolectric, which builds the manifest's Application and
 * runs its onCreate before each test. The tests cover the static fields it fills, a one-off task
 * kept in the "app_prefs" preferences, and the global Rx error handler it installs.
 */
package com.zallerex.mobikeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zallerex.mobikeapp.api.ApiClient;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startsThroughOnCreate() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertSame(app, MyApplication.appContext);
        assertTrue(ApiClient.getInstance() != null);
        assertEquals("1.0", MyApplication.appVersionName);
        assertEquals(1, MyApplication.appVersionCode);
    }

    @Test
    public void pendingTaskRunsOnceAtTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so both values are in place before onCreate is called again
        // by hand.
        prefs.edit().putString("access_token", "token").putBoolean("pending_task", true).commit();

        app.onCreate();

        assertNull(prefs.getString("access_token", null));
        // The default of true makes this pass only if onCreate stored false, not if it merely
        // removed the flag.
        assertFalse(prefs.getBoolean("pending_task", true));
    }

    /** An Rx error that no subscriber takes is logged by the start's handler and does not reach the thread's uncaught handler. */
    @Test
    public void anRxErrorWithoutItsHandlerDoesNotEndTheApp() {
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> uncaught.set(error));
        try {
            // Subscribing with no error callback makes RxJava pass the error to RxJavaPlugins;
            // with no handler set there, it would reach the current thread's uncaught handler,
            // which records it here.
            Observable.error(new UnsupportedOperationException("no answer")).subscribe();
        } finally {
            // Restored even if subscribe throws, so later tests keep the thread's original
            // handler.
            Thread.currentThread().setUncaughtExceptionHandler(previous);
        }
        assertNull(uncaught.get());
    }
}
