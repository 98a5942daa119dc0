/*
 * Builds FaceIdActivity without running its lifecycle and creates its FaceWebChromeClient through
 * the activity. It then offers the client a file chooser whose accept types hold one empty string.
 * The client is expected to report the request handled and to call the callback at once, which the
 * class comment ties to the page being able to open a chooser again.
 */
package com.zallerex.mobikeapp.web;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The face-ID page's file chooser. The screen's onCreate reaches PayManager's hidden natives, so it
 * is not created here: its chrome client is asked directly.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceIdActivityTest {

    @Test
    public void aFileInputWithNoTypeIsAnsweredSoItCanOpenAgain() {
        // get() without setup() leaves onCreate unrun.
        FaceIdActivity activity = Robolectric.buildActivity(FaceIdActivity.class).get();
        final boolean[] answered = {false};
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answered[0] = true;
            }
        };
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                // The single empty type is the case under test: a file input with no accept type
                // given.
                return new String[]{""};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };

        // The WebView argument is null, so the client has to answer from the params and the
        // callback alone.
        boolean handled = activity.new FaceWebChromeClient().onShowFileChooser(null, callback, params);

        assertTrue(handled);
        assertTrue(answered[0]);
    }
}
