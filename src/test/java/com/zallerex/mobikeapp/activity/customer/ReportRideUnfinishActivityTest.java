package com.zallerex.mobikeapp.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ReportRideUnfinishActivityTest {

    @Test
    public void theReportCanBeSentOnceARemarkIsTyped() {
        ReportRideUnfinishActivity activity = Robolectric.buildActivity(ReportRideUnfinishActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem submit = menu.getItem(0);
        assertEquals(activity.getString(R.string.zallerex_force_lock_submit), submit.getTitle().toString());
        assertFalse(submit.isEnabled());

        ((EditText) activity.findViewById(R.id.remark)).setText("The lock will not close");

        assertTrue(submit.isEnabled());
        assertEquals(activity.getString(R.string.remark_num_140, 140 - "The lock will not close".length()),
                ((TextView) activity.findViewById(R.id.num_remark)).getText().toString());
    }
}
