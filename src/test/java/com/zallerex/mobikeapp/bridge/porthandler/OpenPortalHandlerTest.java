/*
 * Three handlers that start activities from page input. ShadowActivity records each started intent
 * instead of launching it, and each getNext call removes the intent it returns, so a later null
 * means nothing more was started.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zallerex.mobikeapp.pay.activity.AlipayWithdrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenPortalHandlerTest {

    @Test
    public void openStartsTheLinkedScreenAndAnswersThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        OpenPortalHandler handler = new OpenPortalHandler(activity);
        List<Integer> codes = new ArrayList<>();

        // The link becomes the started intent's data, and the page gets status 0.
        handler.handle("{\"link\":\"market://details?id=bike\",\"title\":\"Bike\"}", (status, msg, data) -> codes.add(status));
        assertEquals(Uri.parse("market://details?id=bike"), shadowOf(activity).getNextStartedActivity().getData());

        // This link starts nothing and gets status 1. Together with the first call, the codes read
        // 0 then 1.
        handler.handle("{\"link\":\"zallerex://nowhere/x\"}", (status, msg, data) -> codes.add(status));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList(0, 1), codes);
    }

    @Test
    public void openForResponseStartsTheLinkForItsResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // No page callback is passed, since only the started intent is checked.
        new OpenResponsePortalHandler(activity).handle("{\"link\":\"market://details?id=bike\"}", null);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The link is started for a result under request code 10086.
        assertEquals(10086, started.requestCode);
        assertEquals(Uri.parse("market://details?id=bike"), started.intent.getData());
    }

    @Test
    public void redPacketWithdrawOpensTheWithdrawScreenWithThePacket() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Only the target class and the presence of the "redPacketInfo" extra are checked, not its
        // contents.
        new RedPacketWithdrawPortalHandler(activity).handle("{\"amount\":\"12\"}", null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlipayWithdrawActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(true, started.hasExtra("redPacketInfo"));
    }
}
