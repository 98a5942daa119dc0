/*
 * Checks that EvaluationCheckBoxAdaptor stores a tag's checked state on the TagBean itself, so a
 * view holder rebound to another item leaves the earlier choice in place.
 */
package com.synovia.yi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.synovia.yi.EvaluationLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EvaluationCheckBoxAdaptorTest {

    @Test
    public void rebindingARowToAnotherItemKeepsThePreviousItemChecked() {
        EvaluationLogic.TagBean patient = new EvaluationLogic.TagBean("patient", false);
        EvaluationLogic.TagBean quick = new EvaluationLogic.TagBean("quick", false);
        EvaluationCheckBoxAdaptor adaptor = new EvaluationCheckBoxAdaptor();
        adaptor.updateData(Arrays.asList(patient, quick));
        // One holder is reused for both positions, as happens when rows are recycled.
        EvaluationCheckBoxAdaptor.MyViewHolder holder =
                adaptor.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);

        adaptor.onBindViewHolder(holder, 0);
        // Clicking while the holder is bound to position 0 checks "patient".
        holder.getCheckBox().performClick();
        // Rebinding to position 1 must neither carry the checked box over to "quick" nor clear
        // "patient", so getCheckedList lists only "patient".
        adaptor.onBindViewHolder(holder, 1);

        assertTrue(patient.isChecked());
        assertEquals(Collections.singletonList("patient"), adaptor.getCheckedList());
    }
}
