/*
 * Drives a LazyFragmentPagerAdapter the way a pager would: it instantiates page 0, makes it
 * primary and finishes the update against a plain FrameLayout. It then checks that the page's
 * fragment was added to the activity's fragment manager and marked visible to the user.
 */
package com.zallerex.infrastructure.basic;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pager adapter that adds a page's fragment once the page becomes primary. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LazyFragmentPagerAdapterTest {

    @Test
    public void primaryPageGetsItsFragmentFromTheOwnersManager() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout pager = new FrameLayout(activity);
        // Setting the container as the content view attaches it to the activity's live view tree.
        activity.setContentView(pager);
        final Fragment page = new Fragment();
        LazyFragmentPagerAdapter adapter = new LazyFragmentPagerAdapter() {
            @Override
            public Fragment createFragment(int position) {
                return page;
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        // The adapter is given the activity's manager before instantiateItem, since the fragment
        // is expected to be added through it.
        adapter.setFragmentManager(activity.getSupportFragmentManager());

        Object item = adapter.instantiateItem(pager, 0);
        adapter.setPrimaryItem(pager, 0, item);
        // finishUpdate comes last, as in a pager's update cycle, and the fragment is only checked
        // after it.
        adapter.finishUpdate(pager);

        assertTrue(page.isAdded());
        assertTrue(page.getUserVisibleHint());
    }
}
