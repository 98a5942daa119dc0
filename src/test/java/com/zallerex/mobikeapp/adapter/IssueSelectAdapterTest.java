/*
 * Exercises IssueSelectAdapter with three id-and-label pairs. Checking boxes in the rows it builds
 * reports each id to the listener in click order, while joinSelectedIds sorts the ids. Unchecking
 * removes an id by its value, and a null list yields no rows.
 */
package com.zallerex.mobikeapp.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.util.Pair;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IssueSelectAdapterTest {
    /**
     * The ids are unordered, and 9 is beyond every index of this three-item list. This lets the
     * tests tell sorting from position order, and removal by value from removal by index.
     */
    private final List<Pair<Integer, String>> items = Arrays.asList(
            new Pair<>(5, "Brake"), new Pair<>(2, "Bell"), new Pair<>(9, "Seat"));

    /**
     * No convertView is passed, so every call inflates a new row and returns a fresh CheckBox
     * bound to that position.
     */
    private CheckBox box(IssueSelectAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        return adapter.getView(position, null, parent).findViewById(R.id.child_issue_cbx);
    }

    @Test
    public void checkedIssuesAreReportedAndJoinedInOrder() {
        IssueSelectAdapter adapter = new IssueSelectAdapter(RuntimeEnvironment.getApplication(), items);
        List<Integer> reported = new ArrayList<>();
        adapter.setListener(reported::add);

        CheckBox brake = box(adapter, 0);
        assertEquals("Brake", brake.getText().toString());
        brake.setChecked(true);
        box(adapter, 2).setChecked(true);
        box(adapter, 1).setChecked(true);

        // The listener sees ids in click order: positions 0, 2, 1 give 5, 9, 2.
        assertEquals(Arrays.asList(5, 9, 2), reported);
        // The joined string is sorted by id value, comma-separated with no spaces. Position order
        // would have given 5,2,9 instead.
        assertEquals("2,5,9", adapter.joinSelectedIds());
    }

    @Test
    public void uncheckingRemovesTheIdByValue() {
        IssueSelectAdapter adapter = new IssueSelectAdapter(RuntimeEnvironment.getApplication(), items);
        CheckBox seat = box(adapter, 2);
        box(adapter, 1).setChecked(true);
        seat.setChecked(true);
        seat.setChecked(false);

        // Id 9 goes, not the element at index 9 (which would throw).
        assertEquals(Arrays.asList(2), adapter.getSelectedIds());
        // A null list is accepted and counts as zero rows.
        assertEquals(0, new IssueSelectAdapter(RuntimeEnvironment.getApplication(), null).getCount());
    }
}
