/*
 * Calls the top-level showPushPopup with an activity's decor view as anchor. It then checks,
 * through the application shadow's latest popup window, that the popup is showing with the given
 * title in its title view. The looper is idled first so any posted show work has run before the
 * popup is read.
 */
package com.zallerex.mobikeapp.ui.operationdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class AppPushPopupTest {

    @Test
    public void aPushShowsItsTitleInAPopupOverTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The image is a local file address and the click callback does nothing; only the title is
        // checked.
        AppPushLauncherKt.showPushPopup(activity.getWindow().getDecorView(), "file:///push/logo.png",
                "Ride for free today", "Your coupon is in the wallet", () -> Unit.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Ride for free today",
                ((TextView) popup.getContentView().findViewById(R.id.tv_push_title)).getText().toString());
    }
}
