/*
 * Builds BikeUnlockConfirmActivity while every io scheduler is replaced by a TestScheduler that is
 * never advanced. The screen's own server request therefore never completes and cannot overwrite
 * what the test shows. The test then calls the private showMapFences through reflection with a
 * hand-built BikeUnlockConfirmInfo. It checks the panel, title and buttons that this call sets up,
 * and tearDown resets the RxJava hooks afterwards.
 */
package com.zallerex.mobikeapp.ui.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.BikeUnlockConfirmInfo;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen asks the server for the unlock notice (held back here: the app's API client is
 * hidden) and shows the answer's fences and panel; outside a fence the rider may give up.
 */
@RunWith(RobolectricTestRunner.class)
public class BikeUnlockConfirmActivityTest {

    @After
    public void tearDown() {
        // The scheduler handler is global to RxJava, so without this reset later tests in the same
        // JVM would also get schedulers that never run.
        RxJavaPlugins.reset();
    }

    @Test
    public void outsideAFenceTheRiderContinuesOrGivesUp() throws Exception {
        // Set before the activity is built, because any request made during setup() picks its
        // scheduler at subscription time.
        RxJavaPlugins.setIoSchedulerHandler(s -> new TestScheduler());
        BikeUnlockConfirmActivity activity = Robolectric.buildActivity(BikeUnlockConfirmActivity.class).setup().get();
        // All the lists are empty, so no fence geometry is passed; the test treats this info as a
        // spot outside any fence. "No parking here" is the text the title view must show
        // afterwards.
        BikeUnlockConfirmInfo outside = new BikeUnlockConfirmInfo(Collections.emptyList(), 3, Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), "No parking here", "Park in a fence", 1);
        // getDeclaredMethod finds the private method; setAccessible lets the test call it from
        // outside the class.
        Method show = BikeUnlockConfirmActivity.class.getDeclaredMethod("showMapFences", BikeUnlockConfirmInfo.class);
        show.setAccessible(true);
        show.invoke(activity, outside);
        // Idling runs any view updates that showMapFences posted, so the assertions below see
        // them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.zallerex_ll_unlock_confirm).getVisibility());
        assertEquals("No parking here", ((TextView) activity.findViewById(R.id.zallerex_tv_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zallerex_btn_left).getVisibility());
        TextView right = activity.findViewById(R.id.zallerex_btn_right);
        assertEquals(activity.getString(R.string.zallerex_common_giveup_unlock), right.getText().toString());

        // The right button is now labelled as giving up, and clicking it must close the screen
        // with the default cancelled result.
        right.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
