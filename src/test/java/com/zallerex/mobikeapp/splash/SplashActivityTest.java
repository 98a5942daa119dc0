/*
 * Starts the splash activity twice and, after draining the main looper, reads which activity it
 * started next. The first start uses the manifest's launch intent; the second uses an intent built
 * to carry another intent.
 */
package com.zallerex.mobikeapp.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zallerex.mobikeapp.ui.maintab.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The manifest's launcher is the splash; without a location grant or an ad it opens the main tabs and finishes. */
    @Test
    public void launcherOpensMainTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so the first assert fails if the
        // launcher activity changes.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idling runs the work the splash posted to the main looper during setup; before this,
        // nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** An intent handed to the splash ("oldIntent") is opened instead of the main tabs. */
    @Test
    public void handedIntentWinsOverMainTabs() {
        // The target is named only by class string. Robolectric records the started intent, so
        // only the component needs to match.
        Intent old = new Intent(Intent.ACTION_VIEW).setClassName(RuntimeEnvironment.getApplication(), "com.zallerex.mobikeapp.message.activity.MyMessagesActivity");
        // The handed intent is passed as the third argument, with false and an empty string for
        // the first two.
        Intent launch = SplashActivityBase.Companion.buildIntent(false, "", old);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(old.getComponent(), shadowOf(splash).getNextStartedActivity().getComponent());
    }
}
