/*
 * Feeds a pass-through push intent to MTPushMessageReceiver and checks the activity it starts.
 * That activity must carry the message's ob value as the web view URL extra and must resolve to
 * AndroidWebActivity. The payload nests JSON: the outer message has an extra object whose
 * zallerexExtra value is itself a JSON string, which is why the quotes are escaped twice.
 */
package com.zallerex.mobikeapp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zallerex.mobikeapp.web.AndroidWebActivity;
import com.zallerex.push.meituan.MTPushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void aPageOrLinkPushOpensItsPageFromTheStart() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE");
        push.putExtra("message", "{\"pushmsgid\":\"p1\",\"extra\":{\"zallerexExtra\":"
                + "\"{\\\"ty\\\":12,\\\"tl\\\":\\\"Offer\\\",\\\"ob\\\":\\\"https://m.example.test/offer\\\",\\\"tid\\\":\\\"t1\\\"}\"}}");

        new MTPushMessageReceiver().onReceive(app, push);

        // getNextStartedActivity gives the earliest intent started on the application that has not
        // yet been taken, so the page activity must be the first one started.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://m.example.test/offer", opened.getStringExtra("com.zallerex.extra.webview.url"));
        assertEquals(AndroidWebActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }
}
