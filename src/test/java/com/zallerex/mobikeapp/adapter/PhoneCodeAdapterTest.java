/*
 * Checks PhoneCodeAdapter's two row kinds. Positions listed as letter indexes are headers with
 * view type 1, and every other position is a code row with type 0. Holders are created and bound
 * directly through createHolder and bindHolder without a RecyclerView, and clicking a code's
 * number reports that position to the callback.
 */
package com.zallerex.mobikeapp.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneCodeAdapterTest {

    @Test
    public void lettersHeadTheirGroupsAndClicksReportThePosition() {
        List<String> codes = Arrays.asList("A", "+355", "+213", "B", "+880");
        List<Integer> clicked = new ArrayList<>();
        // Letters sit at positions 0 and 3, so positions 1 and 2 form group A and position 4 forms
        // group B.
        PhoneCodeAdapter adapter = new PhoneCodeAdapter(codes, Arrays.asList(0, 3), clicked::add);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));

        PhoneCodeAdapter.PhoneCodeViewHolder letter = adapter.createHolder(parent, 1);
        adapter.bindHolder(letter, 3);
        assertEquals("B", letter.letter.getText().toString());

        PhoneCodeAdapter.PhoneCodeViewHolder inGroup = adapter.createHolder(parent, 0);
        adapter.bindHolder(inGroup, 1);
        // Position 1 is followed by another code in the same group, so its divider is shown.
        assertEquals(View.VISIBLE, inGroup.line.getVisibility());

        PhoneCodeAdapter.PhoneCodeViewHolder lastOfGroup = adapter.createHolder(parent, 0);
        adapter.bindHolder(lastOfGroup, 2);
        // Position 2 is directly followed by the header at position 3, which makes it the last row
        // of group A.
        assertEquals("+213", lastOfGroup.number.getText().toString());
        // The divider above the next letter header is hidden.
        assertEquals(View.GONE, lastOfGroup.line.getVisibility());

        // The click listener sits on the number view and reports the adapter position, here 2.
        lastOfGroup.number.performClick();
        assertEquals(Arrays.asList(2), clicked);
    }
}
