/*
 * Attaches MainTabMessageButton to a plain ImageView on a bare ZallerexActivity and checks the
 * click path with nobody signed in. After the click and a looper drain, some activity has been
 * started, and it is not MyMessagesActivity.
 */
package com.zallerex.mobikeapp.ui.maintab;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.message.activity.MyMessagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabMessageButtonTest {

    /** Signed out, the message button sends the user to sign in instead of the message centre. */
    @Test
    public void signedOutClickAsksForLogin() {
        ZallerexActivity activity = Robolectric.buildActivity(ZallerexActivity.class).setup().get();
        ImageView button = new ImageView(activity);
        // The instance is not kept; the test relies on the constructor setting the click handling
        // on the button.
        new MainTabMessageButton(activity, button);

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // Only the message centre is ruled out, so the check holds whichever sign-in screen is
        // started.
        assertNotEquals(MyMessagesActivity.class.getName(), next.getComponent().getClassName());
    }
}
