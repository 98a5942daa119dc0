// Stand-in for the ChipsLayoutManager library (a RecyclerView layout manager that lays its items
// out as chips in rows), which no registry serves.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;

/**
 * Lays the items out left to right in rows, starting a new row when the next item does not fit;
 * each item sits in its row by its gravity (the resolver's vertical gravity, else the child
 * gravity). With the fill-view strategy a row's spare width is shared among its items. The rows
 * scroll vertically when scrolling is enabled.
 */
public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 1;
    public static final int STRATEGY_DEFAULT = 0;
    public static final int STRATEGY_FILL_VIEW = 1;

    private int childGravity = Gravity.CENTER_VERTICAL;
    private boolean scrollingEnabled = true;
    private IChildGravityResolver gravityResolver;
    private int rowStrategy = STRATEGY_DEFAULT;
    private int scrollOffset;
    private int contentHeight;

    public static Builder newBuilder(Context context) {
        return new ChipsLayoutManager().new Builder();
    }

    public class Builder {
        public Builder setChildGravity(int gravity) {
            childGravity = gravity;
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            scrollingEnabled = enabled;
            return this;
        }

        public Builder setGravityResolver(IChildGravityResolver resolver) {
            gravityResolver = resolver;
            return this;
        }

        public Builder setOrientation(int value) {
            // Only HORIZONTAL is accepted here and any other value throws, unlike the
            // ChipsLayoutManager library, which can also lay its chips out in columns with
            // VERTICAL.
            if (value != HORIZONTAL) throw new IllegalArgumentException("only rows are laid out");
            return this;
        }

        public Builder setRowStrategy(int strategy) {
            rowStrategy = strategy;
            return this;
        }

        public ChipsLayoutManager build() {
            return ChipsLayoutManager.this;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int position = 0;
        // Every item is fetched, measured and laid out on each pass, including the ones outside
        // the viewport, and scrolling only shifts them. The library lays out and keeps only the
        // visible chips and recycles the rest as they scroll away.
        int count = state.getItemCount();
        while (position < count) {
            // Fill one row with as many measured items as fit (at least one).
            int rowStart = position;
            int used = 0;
            int rowHeight = 0;
            View[] row = new View[count - position];
            while (position < count) {
                View child = recycler.getViewForPosition(position);
                addView(child);
                measureChildWithMargins(child, 0, 0);
                int width = getDecoratedMeasuredWidth(child);
                if (position > rowStart && left + used + width > right) {
                    removeAndRecycleView(child, recycler);
                    break;
                }
                row[position - rowStart] = child;
                used += width;
                rowHeight = Math.max(rowHeight, getDecoratedMeasuredHeight(child));
                position++;
            }
            int items = position - rowStart;
            int extra = rowStrategy == STRATEGY_FILL_VIEW ? Math.max(0, right - left - used) / items : 0;
            int x = left;
            for (int i = 0; i < items; i++) {
                View child = row[i];
                int width = getDecoratedMeasuredWidth(child) + extra;
                int height = getDecoratedMeasuredHeight(child);
                int y = top + offsetInRow(rowStart + i, rowHeight - height);
                layoutDecoratedWithMargins(child, x, y - scrollOffset, x + width, y + height - scrollOffset);
                x += width;
            }
            top += rowHeight;
        }
        contentHeight = top + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
    }

    private int offsetInRow(int position, int space) {
        int gravity = gravityResolver != null ? gravityResolver.getItemGravity(position) & Gravity.VERTICAL_GRAVITY_MASK : 0;
        if (gravity == 0) gravity = childGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (gravity == Gravity.BOTTOM) return space;
        if (gravity == Gravity.CENTER_VERTICAL) return space / 2;
        return 0;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        int moved = Math.max(-scrollOffset, Math.min(dy, max - scrollOffset));
        scrollOffset += moved;
        offsetChildrenVertical(-moved);
        return moved;
    }
}
