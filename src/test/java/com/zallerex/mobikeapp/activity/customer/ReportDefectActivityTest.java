/*
 * Builds the defect report screen with a bike id extra and checks that its submit view starts
 * disabled. It then ticks the first issue's check box in the damage grid and expects submit to
 * become enabled.
 */
package com.zallerex.mobikeapp.activity.customer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.model.utils.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The defect report's submit waits for an issue to be picked. */
@RunWith(RobolectricTestRunner.class)
public class ReportDefectActivityTest {
    @Test
    public void submitIsEnabledOnceAnIssueIsPicked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDefectActivity.class)
                .putExtra(PreferenceKeys.bikeIdKey, "8650012345");
        // setup() creates, starts and resumes the activity, so the screen has read the bike id
        // extra before submit is checked.
        ReportDefectActivity activity = Robolectric.buildActivity(ReportDefectActivity.class, intent).setup().get();
        View submit = activity.findViewById(R.id.submit);
        assertFalse("no issue picked yet", submit.isEnabled());

        GridView issues = activity.findViewById(R.id.damage_grid);
        // If the grid has laid out no children yet, the first cell is built straight from the
        // adapter at position 0. The test relies on that view's check box being wired to the
        // screen the same way as a laid-out cell.
        View first = issues.getChildCount() > 0 ? issues.getChildAt(0) : issues.getAdapter().getView(0, null, issues);
        ((CheckBox) first.findViewById(R.id.child_issue_cbx)).setChecked(true);

        assertTrue(submit.isEnabled());
    }
}
