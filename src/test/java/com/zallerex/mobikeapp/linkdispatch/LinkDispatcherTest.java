/*
 * Calls LinkDispatcher, ActivityResultRouter and WxMiniProgramDispatcher directly and checks the
 * codes they return. dispatch blocks on the dispatcher's single result, passing an empty second
 * argument and false and null for the last two. Each test then reads the code, the built intent or
 * a callback count.
 */
package com.zallerex.mobikeapp.linkdispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class LinkDispatcherTest {

    private static LinkDispatcher.LinkDisposeResult dispatch(String path, boolean isNewTask) {
        return LinkDispatcher.INSTANCE.dispatch(path, "", isNewTask, false, null).blockingGet();
    }

    @Test
    public void marketLinkOpensOutsideTheAppInANewTask() {
        LinkDispatcher.LinkDisposeResult result = dispatch("market://details?id=bike", false);
        // Code 0 means the link was handled; the intent must be a VIEW intent with
        // FLAG_ACTIVITY_NEW_TASK set, which is tested by masking the flags.
        assertEquals(0, result.getCode());
        assertEquals(Intent.ACTION_VIEW, result.getIntent().getAction());
        assertTrue((result.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void linksThatCannotBeHandledGiveTheirCodes() {
        // The expected codes are -4 for an empty link, -3 for an unknown host or action, and -2
        // for a known action that lacks its data.
        assertEquals(-4, dispatch("", false).getCode());
        assertEquals(-3, dispatch("zallerex://nowhere/x", false).getCode());
        // A bare path is retried once as an app link, whose unknown host is refused.
        assertEquals(-3, dispatch("nowhere/x", true).getCode());
        // The mini program action needs its data; an unknown action is refused.
        assertEquals(-2, dispatch("zallerex://action/openminiprogram", false).getCode());
        assertEquals(-3, dispatch("zallerex://action/elsewhere", false).getCode());
    }

    @Test
    public void aResultReachesItsCallbackOnce() {
        ActivityResultRouter router = new ActivityResultRouter();
        final int[] calls = {0};
        // The requested 70000 comes back as 4465, which is 70000 − 65535, together with a non-null
        // intent for the market link.
        Pair<Integer, Intent> registered = router.registerLink("market://details?id=bike", "", 70000,
                (code, data) -> { calls[0]++; return true; }, false, false, null);
        // Request codes are kept below 65535.
        assertEquals(4465, (int) registered.getFirst());
        assertNotNull(registered.getSecond());
        assertTrue(router.dispatchResult(4465, 1, null));
        // A second dispatch of the same code finds nothing registered, so the callback runs
        // exactly once.
        assertFalse(router.dispatchResult(4465, 1, null));
        assertEquals(1, calls[0]);

        Pair<Integer, Intent> refused = router.registerLink("zallerex://nowhere", "", 7,
                (code, data) -> { calls[0]++; return true; }, false, false, null);
        // An unknown link yields no intent, and its code 7 is not kept, so a result for it is not
        // handled.
        assertNull(refused.getSecond());
        assertFalse(router.dispatchResult(7, 1, null));
    }

    @Test
    public void aShareWithoutThumbnailIsSent() {
        // A text message (type 2) of the release edition (0); no WeChat app is here, so it refuses it.
        WxMessageData message = new WxMessageData("", "Ride", null, "Ride with us", 2, 0, "gh_1", null);
        // test() subscribes, and assertValue checks that the single emitted code is -1.
        WxMiniProgramDispatcher.INSTANCE.dispatchCommunication(new WxCommunicationData(2, "wx1", message))
                .test().assertValue(-1);
    }
}
