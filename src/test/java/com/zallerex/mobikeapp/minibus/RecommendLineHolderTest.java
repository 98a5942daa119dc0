/*
 * Builds the recommended-line holder on a hand-made item view that holds a RecyclerView under the
 * id the holder looks up. The test binds three parsed lines, lays the view out at 1000 by 1000 px
 * and checks that the chips sit side by side in one row. It then binds an empty list and checks
 * that the whole item view is hidden.
 */
package com.zallerex.mobikeapp.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.minibus.data.MiniBusRecommendLineResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recommended lines: shown as chips in rows when there are some, the holder hidden when there
 * are none.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendLineHolderTest {

    @Test
    public void linesAreLaidOutAsChipsAndNoLinesHideTheHolder() throws Exception {
        // The FrameLayout stands in for the inflated item view; the holder finds the list only
        // through its id.
        FrameLayout view = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView recycler = new RecyclerView(RuntimeEnvironment.getApplication());
        recycler.setId(R.id.minibus_recommend_recycle);
        view.addView(recycler);
        RecommendLineHolder holder = new RecommendLineHolder(view);

        holder.bind(MiniBusRecommendLineResponse.Companion.parse("{\"data\":{\"lineList\":["
                + "{\"lineId\":\"1\",\"lineName\":\"Line 1\"},{\"lineId\":\"2\",\"lineName\":\"Line 2\"},"
                + "{\"lineId\":\"3\",\"lineName\":\"Line 3\"}]}}"));
        // RecyclerView creates its children only during layout, so measure and layout must run
        // before the children are counted.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);

        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(3, recycler.getChildCount());
        View first = recycler.getChildAt(0);
        View second = recycler.getChildAt(1);
        // An equal top means the first two chips share a row.
        assertEquals(first.getTop(), second.getTop());
        // The second chip starts at or after the right edge of the first, so the chips do not
        // overlap.
        assertTrue(second.getLeft() >= first.getRight());

        holder.bind(MiniBusRecommendLineResponse.Companion.parse("{\"data\":{\"lineList\":[]}}"));
        // An empty line list hides the holder's own view, not just the list inside it.
        assertEquals(View.GONE, view.getVisibility());
    }
}
