/*
 * Checks that a share started after app initialization reports exactly one outcome to its
 * callback. The share targets SharePlat.WEIXIN, whose client is absent on the Robolectric device,
 * so the expected outcome is a single failure. No later complete or cancel may follow.
 */
package com.zallerex.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zallerex.mobikeapp.util.AppInitHelper;
import com.zallerex.share.model.ShareData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    @Test
    public void aShareStartedAfterTheAppStartReportsItsEndOnce() {
        // Initializes the app first, so that the share below starts after app start, as the case
        // requires.
        AppInitHelper.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        // Records every callback as text tagged with its platform, so duplicate or mixed outcomes
        // show up in the count.
        ShareCallback callback = new ShareCallback() {
            @Override
            public void onComplete(SharePlat platform) {
                results.add("complete " + platform);
            }

            @Override
            public void onFailed(SharePlat platform) {
                results.add("failed " + platform);
            }

            @Override
            public void onCancel(SharePlat platform) {
                results.add("cancel " + platform);
            }
        };
        ShareData data = new ShareData.Builder().withTitle("A bike nearby").withUrl("https://example.com/ride")
                .withPlatform(SharePlat.WEIXIN).build();

        ShareManager.INSTANCE.share(activity, data, callback);
        // Drains the main looper so that callbacks posted after share returns are counted too.
        shadowOf(Looper.getMainLooper()).idle();

        // No WeChat client is on the device: the share fails, and only once.
        assertEquals(1, results.size());
        assertEquals("failed " + SharePlat.WEIXIN, results.get(0));
    }
}
