/*
 * Exercises RidingLayoutLogic against a home layout inflated through data binding on a bare
 * activity host. Each test pushes one or more RidingState values through updateState and idles the
 * main looper so posted view work runs. It then reads the result through the riding stub's
 * binding, the shadow activity's started intents, or the latest shown dialog. setUp rebuilds host,
 * layout and logic before every test, so state such as which orders were already warned never
 * carries from one test to the next.
 */
package com.zallerex.mobikeapp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.AnnotatedTime;
import com.zallerex.mobikeapp.data.BikeInfo;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.RidePanelInfo;
import com.zallerex.mobikeapp.data.RidingState;
import com.zallerex.mobikeapp.databinding.FragmentHomeBinding;
import com.zallerex.mobikeapp.databinding.HomeUnlockingStatusBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import kotlin.Unit;

/** The riding panel: its charge rule opens the rule's page, its timer counts and warns of a long ride once, an unlock plays its success frames, ending without a lock asks the server. */
@RunWith(RobolectricTestRunner.class)
public class RidingLayoutLogicTest {

    public static class Host extends ZallerexActivity {
        public Host() {
            super(false, false);
        }
    }

    private Host host;
    private FragmentHomeBinding home;
    /**
     * The logic under test inflates the riding stub itself; the tests read its binding only after
     * calling updateState and never inflate it.
     */
    private RidingLayoutLogic layout;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        host = Robolectric.buildActivity(Host.class).setup().get();
        home = DataBindingUtil.inflate(LayoutInflater.from(host), R.layout.fragment_home, null, false);
        // The third argument is a callback returning Unit; no test checks whether it is called.
        layout = new RidingLayoutLogic(host, home.ridingStub, () -> Unit.INSTANCE);
    }

    /**
     * Builds a riding state for one classic bike at fixed coordinates. AnnotatedTime pairs the
     * current elapsed-realtime clock with the seconds already ridden, so seconds = 65 makes the
     * timer show minute 01. The price string and the trailing fields are fixed and never checked.
     */
    private static RidingState.Riding riding(String orderId, long seconds, RidePanelInfo panel) {
        return new RidingState.Riding(new BikeInfo("b1", BikeType.CLASSIC, 39.9087, 116.3975, 0, null), null, orderId,
                new AnnotatedTime(SystemClock.elapsedRealtime(), seconds), "8.50", panel, null, false, "");
    }

    @Test
    public void theChargeRuleLabelOpensTheRulePage() {
        // RidePanelInfo carries the rule page's address and its label text. The label lands on
        // section one, and the click below starts an activity whose web-view URL extra is that
        // same address.
        layout.updateState(riding("o1", 65, new RidePanelInfo("", 0, "1.5", "https://rules.test/charge", "Charge rules")), false);
        shadowOf(Looper.getMainLooper()).idle();
        HomeUnlockingStatusBinding panel = (HomeUnlockingStatusBinding) home.ridingStub.getBinding();

        assertEquals("Charge rules", panel.sectionOne.label.getText().toString());
        assertTrue("the timer shows the ride's minute", panel.sectionTwo.meter.getText().toString().contains("01"));
        panel.sectionOne.label.performClick();
        // getNextStartedActivity pops the newest recorded start, so null here would mean the click
        // started nothing.
        Intent page = shadowOf(host).getNextStartedActivity();
        assertNotNull(page);
        assertEquals("https://rules.test/charge", page.getStringExtra("com.zallerex.extra.webview.url"));
    }

    @Test
    public void aRideOfThreeHoursWarnsOncePerOrder() {
        // A ride of 10800 seconds is long enough to raise the warning dialog on the first update
        // for order o2.
        layout.updateState(riding("o2", 3 * 60 * 60, null), false);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        warning.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // One second later on the same order: a second warning would be a new Dialog object, so
        // assertSame shows the logic remembered the order it already warned about.
        layout.updateState(riding("o2", 3 * 60 * 60 + 1, null), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("the same order is not warned again", warning, ShadowDialog.getLatestDialog());
    }

    /** The first ride after an unlock plays the success frames on the spinner. */
    @Test
    public void unlockingToRidingPlaysTheSuccessFrames() {
        // The Unlocking state comes first with the second argument true, so the Riding state that
        // follows counts as the first ride after an unlock.
        layout.updateState(new RidingState.Unlocking(null, null, new AnnotatedTime(SystemClock.elapsedRealtime(), 0)), true);
        layout.updateState(riding("o3", 0, null), true);
        // idleFor moves the looper clock one second ahead, so delayed posts that swap in the
        // success frames get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeUnlockingStatusBinding panel = (HomeUnlockingStatusBinding) home.ridingStub.getBinding();

        // Only the drawable's type is checked, not whether its animation is running.
        assertTrue(panel.progress.getDrawable() instanceof AnimationDrawable);
    }

    /** The help button's end-without-lock check blocks the panel while it asks for the server's warning; the failed request closes it and the panel stays. */
    @Test
    public void endingWithoutLockAsksForTheWarningAndThePanelStays() throws InterruptedException {
        layout.updateState(riding("o4", 60, null), false);
        shadowOf(Looper.getMainLooper()).idle();
        HomeUnlockingStatusBinding panel = (HomeUnlockingStatusBinding) home.ridingStub.getBinding();

        // The click starts the server request and shows a blocking dialog; the loop below waits
        // for the request to end.
        panel.needsHelp.performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        assertNotNull(checking);
        // Waits at most 250 rounds of 20 ms, five seconds in all. Each round sleeps so the request
        // thread can finish, then idles so its result, posted to the main looper, can close the
        // dialog.
        for (int i = 0; i < 250 && checking.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The activity must not finish, and assertSame on the binding shows the stub was neither
        // torn down nor inflated again.
        assertFalse("the request has ended", checking.isShowing());
        assertFalse(host.isFinishing());
        assertSame(panel, home.ridingStub.getBinding());
    }
}
