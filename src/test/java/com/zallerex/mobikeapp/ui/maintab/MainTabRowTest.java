/*
 * Wires TabLayout to a ViewPager through a three-page adapter that is also the row's
 * IndexPredicate. It checks tab count and titles, selection kept in step between tabs and pager,
 * the red point on the predicate's tab, the numbering done by MainTabActivityTabTagger, and a
 * rebuild when the adapter's titles grow. The listener records every selection event as a signed
 * title, so the exact order of unselect and select calls is asserted.
 */
package com.zallerex.mobikeapp.ui.maintab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zallerex.infrastructure.basic.IndexPredicate;
import com.zallerex.infrastructure.basic.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Ref;

@RunWith(RobolectricTestRunner.class)
public class MainTabRowTest {

    /**
     * Plain-view pager adapter. titles is a mutable list so the test can add a page later, and
     * test accepts only position 2, which marks that tab for the red point.
     */
    static class Pages extends PagerAdapter implements IndexPredicate {
        final List<String> titles = new ArrayList<>(Arrays.asList("Bike", "E-bike", "Taxi"));

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page is a bare View added to the pager; isViewFromObject matches it by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean test(int position) {
            return position == 2;
        }
    }

    @Test
    public void tabsFollowThePagerAndTheTaggerNumbersTheirViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        Pages pages = new Pages();
        pager.setAdapter(pages);
        TabLayout row = new TabLayout(activity);
        // The predicate is handed to the row before setupWithViewPager builds the tabs from the
        // adapter.
        row.setTabOpertion(pages);
        row.setupWithViewPager(pager);
        final List<String> selected = new ArrayList<>();
        // Added after setup, so the initial selection of tab 0 is not recorded; the list starts
        // with the first tap.
        row.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selected.add("+" + tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                selected.add("-" + tab.getText());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                selected.add("=" + tab.getText());
            }
        });

        assertEquals(3, row.getTabCount());
        assertEquals("E-bike", row.getTabAt(1).getText().toString());
        assertEquals(0, row.getSelectedTabPosition());

        // A tap on a tab turns the pager to its page; turning the pager selects the tab.
        row.getTabAt(1).getView().performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(2, row.getSelectedTabPosition());
        // The tap to tab 1 unselects Bike and selects E-bike; the pager move to page 2 unselects
        // E-bike and selects Taxi. No reselect event occurs.
        assertEquals(Arrays.asList("-Bike", "+E-bike", "-E-bike", "+Taxi"), selected);

        // Only the tab the predicate accepts shows its red point.
        ViewGroup taxi = row.getTabAt(2).getView();
        ViewGroup bike = row.getTabAt(0).getView();
        // Child 1 of each tab view is the red point; only tab 2, the one the predicate accepts,
        // shows it.
        assertEquals(View.VISIBLE, taxi.getChildAt(1).getVisibility());
        assertEquals(View.GONE, bike.getChildAt(1).getVisibility());

        // The main screen's tagger numbers the tab views and skips the row around them.
        Ref.IntRef counter = new Ref.IntRef();
        // The tagger shares counter with the caller, which reads the count afterwards.
        MainTabActivityTabTagger tagger = new MainTabActivityTabTagger(counter);
        // The row's first child is passed first and gets no tag and no number. The three tab views
        // then raise the counter to 3, and the third tab's tag is 2.
        tagger.invoke(row.getChildAt(0));
        for (int i = 0; i < row.getTabCount(); i++) {
            tagger.invoke(row.getTabAt(i).getView());
        }
        assertNull(row.getChildAt(0).getTag());
        assertEquals(2, row.getTabAt(2).getView().getTag());
        assertEquals(3, counter.element);

        // New titles from the adapter rebuild the row.
        pages.titles.add("Car");
        // notifyDataSetChanged makes the row rebuild its tabs from the adapter, giving four.
        pages.notifyDataSetChanged();
        assertEquals(4, row.getTabCount());
    }
}
