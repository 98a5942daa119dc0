/*
 * Creates a MapHolder on a resumed activity and queues a callback with afterMapReady. It then lets
 * the main looper run so the map can finish loading, calls resume, and checks that the queued
 * callback ran.
 */
package com.zallerex.mobikeapp.car.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Unit;

/** A map that finishes loading before the screen resumes still serves the queued calls. */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that CoordTrans's System.loadLibrary is a no-op here: a location that another test
// left in the provider reaches the map SDK's native coordinate conversion.
@Config(instrumentedPackages = "com.baidu.middleware.core.util")
public class MapHolderTest {
    @Test
    public void aMapLoadedBeforeResumeRunsTheQueuedCallsOnResume() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapHolder holder = new MapHolder(activity);
        // Only the container is given. The remaining arguments are null and false.
        holder.createMapView(new FrameLayout(activity), null, null, false);
        boolean[] ran = {false};
        // The callback is a Kotlin function returning Unit, so the Java lambda must return
        // Unit.INSTANCE.
        holder.afterMapReady(map -> {
            ran[0] = true;
            return Unit.INSTANCE;
        });
        // Idling runs the pending main-thread work, including the map's load, before resume is
        // called.
        shadowOf(Looper.getMainLooper()).idle();

        holder.resume();
        assertTrue(ran[0]);
    }
}
