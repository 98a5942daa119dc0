/*
 * Tracks the horizontal distance of each drag on top of normal paging. When a drag on the first or
 * last page points out of the guide, it calls the swipe-out listener. Both touch methods still
 * pass every event to ViewPager, so paging is unchanged.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The guide's pager. A drag past the first page to the right, or past the last page to the left,
 * tells the listener that the user swiped out of the guide.
 */
public class GuideViewPager extends ViewPager {

    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }

    private OnSwipeOutListener swipeOutListener;
    private float startX;
    private final int touchSlop;

    public GuideViewPager(Context context) {
        this(context, null);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        swipeOutListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down is recorded here too, because onTouchEvent may not receive it when a child
            // page takes the touch first.
            startX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                checkSwipeOut(ev.getX() - startX);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void checkSwipeOut(float deltaX) {
        if (swipeOutListener == null || getAdapter() == null) {
            return;
        }
        int last = getAdapter().getCount() - 1;
        // A positive delta means the finger moved right. With a paging slop of 16 px, a drag from
        // x 100 to 150 on page 0 gives 50, which reports a swipe out at the start.
        if (getCurrentItem() == 0 && deltaX > touchSlop) {
            swipeOutListener.onSwipeOutAtStart();
        } else if (getCurrentItem() == last && deltaX < -touchSlop) {
            swipeOutListener.onSwipeOutAtEnd();
        }
    }
}
