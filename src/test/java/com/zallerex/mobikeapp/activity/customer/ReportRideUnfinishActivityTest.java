/*
 * Drives the unfinished-ride report's menu. After onCreateOptionsMenu fills a RoboMenu, the submit
 * item starts disabled and becomes enabled once a remark is typed or the image picker returns a
 * picture. The second test calls the storage-permission callback directly, takes the picker intent
 * the activity then started, and feeds a result back through the shadow.
 */
package com.zallerex.mobikeapp.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReportRideUnfinishActivityTest {

    @Test
    public void theReportCanBeSentOnceARemarkIsTyped() {
        ReportRideUnfinishActivity activity = Robolectric.buildActivity(ReportRideUnfinishActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        // Filling a RoboMenu by hand gives a menu the test can read, with submit as item 0. The
        // same MenuItem object is checked after the text change, so the screen has to enable it in
        // place.
        activity.onCreateOptionsMenu(menu);
        MenuItem submit = menu.getItem(0);
        assertEquals(activity.getString(R.string.zallerex_force_lock_submit), submit.getTitle().toString());
        assertFalse(submit.isEnabled());

        ((EditText) activity.findViewById(R.id.remark)).setText("The lock will not close");

        assertTrue(submit.isEnabled());
        // The counter shows how many of 140 characters are left. The remark is 23 characters long,
        // so the expected text is formatted with 117.
        assertEquals(activity.getString(R.string.remark_num_140, 140 - "The lock will not close".length()),
                ((TextView) activity.findViewById(R.id.num_remark)).getText().toString());
    }

    @Test
    public void theReportCanBeSentWithAPickedPictureAlone() {
        ReportRideUnfinishActivity activity = Robolectric.buildActivity(ReportRideUnfinishActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem submit = menu.getItem(0);

        activity.onStoragePermissionGot();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageItem picture = new ImageItem();
        picture.path = "/sdcard/DCIM/lock.jpg";
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(picture);
        // The result carries request code 1004 and puts the picked list under
        // "extra_result_items". The screen has to read both for the picture to count and enable
        // submit.
        shadowOf(activity).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", picked));

        assertTrue(submit.isEnabled());
    }
}
