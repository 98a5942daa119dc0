/*
 * Measures and draws PagePointView, a row of dots tied to a ViewPager, using an inline
 * PagerAdapter that supplies only a page count. One test expects an IllegalStateException when the
 * pager has no adapter. The others set an adapter of a given size, call setViewPager, and then
 * measure, or lay out and draw, the view directly without attaching it to a window.
 */
package com.zallerex.mobikeapp.wallet;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagePointViewTest {

    /**
     * Only getCount and isViewFromObject are given, which is enough for the dot view, since it
     * reads just the count.
     */
    private static PagerAdapter pages(final int count) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    /**
     * setViewPager throws IllegalStateException when the pager has no adapter set.
     */
    @Test(expected = IllegalStateException.class)
    public void aPagerWithoutAdapterIsRefused() {
        new PagePointView(RuntimeEnvironment.getApplication(), null)
                .setViewPager(new ViewPager(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrapsToOneDotPerPage() {
        PagePointView view = new PagePointView(RuntimeEnvironment.getApplication(), null);
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(pages(3));
        view.setViewPager(pager);

        // AT_MOST 1000 leaves more room than three dots need, so the view reports its own width;
        // the height is left unconstrained.
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Dots of radius 6 px, 4 radii apart: 3 * 12 + 2 * 24.
        assertEquals(84, view.getMeasuredWidth());
        // The height is one dot's diameter: 2 * 6 = 12.
        assertEquals(12, view.getMeasuredHeight());

        // AT_MOST 50 is less than the 84 the dots want, so the width is cut to 50, while EXACTLY
        // 30 forces the height.
        view.measure(MeasureSpec.makeMeasureSpec(50, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(30, MeasureSpec.EXACTLY));
        assertEquals(50, view.getMeasuredWidth());
        assertEquals(30, view.getMeasuredHeight());
    }

    @Test
    public void drawsASinglePage() {
        PagePointView view = new PagePointView(RuntimeEnvironment.getApplication(), null);
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(pages(1));
        view.setViewPager(pager);
        // A 12 by 12 box holds exactly one dot. Drawing into an off-screen bitmap passes as long
        // as nothing throws.
        view.layout(0, 0, 12, 12);

        view.draw(new Canvas(Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888)));
    }
}
