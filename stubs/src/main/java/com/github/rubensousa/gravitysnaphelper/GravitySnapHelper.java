// Stand-in for GravitySnapHelper: the release the code calls (on the support library) is not
// served, only the AndroidX one. A snap helper that settles a horizontal list with an item at its
// start (or end) edge, as the wallet's card strip asks; other gravities snap to the centre.
package com.github.rubensousa.gravitysnaphelper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

public class GravitySnapHelper extends LinearSnapHelper {

    private final int gravity;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    private boolean snapsToEdge() {
        return gravity == Gravity.START || gravity == Gravity.END;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (!snapsToEdge() || !layoutManager.canScrollHorizontally()) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        // The library swaps START and END when the default locale is right-to-left, but this stub
        // always measures START from the left padding edge and END from the right.
        int distance = gravity == Gravity.START
                ? helper.getDecoratedStart(targetView) - helper.getStartAfterPadding()
                : helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        return new int[]{distance, 0};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!snapsToEdge() || !(layoutManager instanceof LinearLayoutManager) || !layoutManager.canScrollHorizontally()) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        boolean start = gravity == Gravity.START;
        int position = start ? manager.findFirstVisibleItemPosition() : manager.findLastVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        View view = manager.findViewByPosition(position);
        // The edge item snaps in when at least half of it shows, else the next one does; at the
        // list's end the last item stays where it is.
        int visible = start ? helper.getDecoratedEnd(view) : helper.getTotalSpace() - helper.getDecoratedStart(view);
        if (visible >= helper.getDecoratedMeasurement(view) / 2) {
            return view;
        }
        boolean atEnd = start ? manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1
                : manager.findFirstCompletelyVisibleItemPosition() == 0;
        return atEnd ? null : manager.findViewByPosition(start ? position + 1 : position - 1);
    }
}
