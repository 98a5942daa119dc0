/*
 * Launches the phone-code picker, skips list entries whose code is 0, taps the number view of the
 * first row with a nonzero code, and checks the result. The activity must then be finishing with
 * RESULT_OK and that row's code in the result extra. The looper idle after setup runs work posted
 * during creation before listCodes and the list are read.
 */
package com.zallerex.mobikeapp.passport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zallerex.mobikeapp.adapter.PhoneCodeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneSelectActivityTest {

    @Test
    public void tappingACountryRowAnswersItsCode() {
        PhoneSelectActivity activity = Robolectric.buildActivity(PhoneSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneSelectActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The loop stops at the first nonzero code: codes [0, 86, 1] give row 1. If every entry is
        // 0 or the list is empty, row ends equal to the size and the assert below fails.
        int row = 0;
        while (row < activity.listCodes.size() && activity.listCodes.get(row) == 0) {
            row++;
        }
        assertTrue("no country rows", row < activity.listCodes.size());
        RecyclerView list = activity.phoneList;
        // Robolectric does not lay out views on its own, so the list is measured and laid out into
        // a 1080x1920 box. Without this no holder is bound and findViewHolderForAdapterPosition
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        PhoneCodeAdapter.PhoneCodeViewHolder holder =
                (PhoneCodeAdapter.PhoneCodeViewHolder) list.findViewHolderForAdapterPosition(row);
        assertNotNull(holder);
        holder.number.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The cast unboxes the stored Integer so both sides compare as int. The -1 default comes
        // back only when the extra is missing.
        assertEquals((int) activity.listCodes.get(row), shadowOf(activity).getResultIntent()
                .getIntExtra("com.zallerex.mobikeapp.login.phoneselect.code", -1));
    }
}
