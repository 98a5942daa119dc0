/*
 * Resolves the app's web intents through the package manager to check which activity the manifest
 * routes each one to. The page intent comes from WebViewConfig.Factory and the message intent from
 * MessageDetailLauncher. The message screen is then built without its lifecycle, and handleIntent
 * reads the URL and title back from the intent. The last test checks that the reload flag survives
 * being written into an intent and read back.
 */
package com.zallerex.mobikeapp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.zallerex.mobikeapp.util.WebViewConfig;
import com.zallerex.modeladx.http.AdxRecordInfo;
import com.zallerex.modeladx.http.MessageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The web screens open by the manifest's deep links. Their onCreate reaches PayManager's hidden
 * natives, so the screens are not created here: the message screen reads its page from the intent.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * resolveActivity gives null when no activity matches, in which case the calls on its result
     * below would throw.
     */
    private static ComponentName screenFor(Intent intent) {
        return intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
    }

    @Test
    public void aWebPageAndAMessageOpenTheirScreens() {
        Intent page = WebViewConfig.Factory.buildTitledUrlIntent("https://h5.test/help", "Help");
        assertEquals(AndroidWebActivity.class.getName(), screenFor(page).getClassName());

        // Of the message's fields, only the URL and the title "News" are read back below.
        MessageItem message = new MessageItem("m1", 1, "News", "", "", "https://h5.test/news", 0, 0, 0,
                AdxRecordInfo.Companion.getEmpty());
        Intent intent = MessageDetailActivity.MessageDetailLauncher.createIntent(message);
        // A copy of the intent with the resolved component set explicitly, so the screen is built
        // from the same intent the routing chose.
        Intent resolved = new Intent(intent).setComponent(screenFor(intent));
        assertEquals(MessageDetailActivity.class.getName(), resolved.getComponent().getClassName());

        // get() without setup() skips onCreate; handleIntent is called by hand instead.
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, resolved).get();
        activity.handleIntent(resolved);
        assertEquals("https://h5.test/news", activity.getIntentParams().getUrl());
        assertEquals("News", activity.getIntentParams().getTitle());
    }

    @Test
    public void aPageToReloadOnReturnKeepsThatThroughItsIntent() {
        Intent page = WebViewConfig.Factory.builderForUrl("https://h5.test/wallet").enableRefresh().build();
        // enableRefresh is carried in the built intent, and fromIntent must read it back as
        // needReload.
        assertTrue(WebViewConfig.Factory.fromIntent(page).getNeedReload());
    }
}
