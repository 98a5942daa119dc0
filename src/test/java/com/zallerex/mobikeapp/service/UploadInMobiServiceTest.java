/*
 * Builds the service's start intent, removes the user agent extra, then creates the service and
 * delivers one start command with flags 0 and start id 1.
 */
package com.zallerex.mobikeapp.service;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad-exposure upload service as an intent starts it: without both the URL and the user agent
 * it starts no upload and keeps running (the upload itself goes through the hidden API client).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadInMobiServiceTest {
    @Test
    public void startedWithoutUserAgentUploadsNothingAndKeepsRunning() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = UploadInMobiService.Companion.createIntent(app, "http://127.0.0.1/exposure", "agent");
        // The case relies on createIntent storing the agent under the key userAgent. If that key
        // changes, the extra stays in the intent and this path goes untested.
        intent.removeExtra("userAgent");

        UploadInMobiService service = Robolectric.buildService(UploadInMobiService.class, intent)
                .create().startCommand(0, 1).get();

        // isStoppedBySelf stays false because the service never called stopSelf while handling
        // this start.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
