/*
 * Attaches a SwipeListView to a SwipeRefreshLayout with a listener whose onRefresh calls
 * finishLoading right away. It then triggers a refresh and checks that the layout no longer shows
 * its spinner.
 */
package com.zallerex.mobikeapp.minibus.widget;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list whose pull-to-refresh goes to its listener: the spinner stops once the listener is done.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {

    @Test
    public void aRefreshFinishedAtOnceLeavesTheSpinnerStopped() {
        Application app = RuntimeEnvironment.getApplication();
        final SwipeListView list = new SwipeListView(app);
        SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(app);
        list.attach(new SwipeListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                list.finishLoading();
            }
        }, refreshLayout);

        // finishLoading runs inside this call, so the spinner must end stopped even when loading
        // finishes before onRefresh returns.
        list.onRefresh();

        assertFalse(refreshLayout.isRefreshing());
    }
}
