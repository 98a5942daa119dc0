/*
 * Keeps a view clear of the soft keyboard by scrolling the content view while the keyboard covers
 * more than 30% of the root view's height, and scrolling back once it hides. startObserving
 * attaches a global-layout listener to the content view and stopObserving detaches it. Each scroll
 * is added to scrollOffset so scrollBack can undo the total in one step. The inner listener casts
 * activity to LoginActivity, so it must be one.
 */
package com.meituan.passport.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.meituan.passport.LoginActivity;
import com.sankuai.common.utils.ScreenUtils;

public class KeyboardObserver {

    /**
     * Baseline gap below the target view; it is static and so shared by all instances, but
     * heightCached is per instance, so each instance overwrites it with its own first measurement.
     */
    private static int sharedKeyboardHeight;
    private final View contentView;
    private final View targetView;
    private final View anchorView;
    private KeyboardLayoutListener layoutListener;
    private boolean observing;

    private String logTag = "log_tag";
    private int scrollOffset = 0;
    private boolean heightCached = false;
    private Activity activity;

    public KeyboardObserver(Activity activity, View contentView, View targetView, View anchorView) {
        this.contentView = contentView;
        this.targetView = targetView;
        this.activity = activity;
        this.anchorView = anchorView;
    }

    public void setLogTag(String tag) {
        this.logTag = tag;
    }

    public void startObserving() {
        // onGlobalLayout checks this flag, so a layout pass delivered after stopObserving does
        // nothing.
        observing = true;
        if (layoutListener == null) {
            layoutListener = new KeyboardLayoutListener(this.contentView, this.targetView, this.anchorView);
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void stopObserving() {
        observing = false;
        if (layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (layoutListener != null) {
            layoutListener = null;
        }
    }

    public void release() {

    }

    public void restoreScroll() {
        scrollBack();
    }

    private void scrollBack() {
        // With 120 px accumulated this scrolls by -120 and resets the offset, so a second call
        // does nothing.
        int scrollDelta = -scrollOffset;
        contentView.scrollBy(0, scrollDelta);
        scrollOffset = 0;
    }

    private int computeScrollDelta() {
        // Example: a baseline gap of 400 and a current gap of 250 give 150, and scrollBy(0, 150)
        // moves the content up by the space that was lost.
        int bottomDistance = measureBottomGap();
        int expectedDistance = getCachedBottomGap();
        return expectedDistance - bottomDistance;
    }

    private int measureBottomGap() {
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        return screenHeight - (location[1] + targetView.getHeight());
    }

    private boolean isKeyboardVisible() {
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        // The cast to double avoids integer division. On a 2000 px root, a 700 px keyboard gives
        // 0.35 and counts as visible, while 500 px gives 0.25 and does not.
        return (double) measureKeyboardHeight() / screenHeight > 0.3;
    }

    private int getCachedBottomGap() {
        // The first call fixes the baseline that later gaps are compared against.
        if (!heightCached) {
            sharedKeyboardHeight = measureBottomGap();
            heightCached = true;
        }
        return sharedKeyboardHeight;
    }

    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private View targetView;
        private View anchorView;
        private View scrollView;

        KeyboardLayoutListener(View scrollView, View anchorView, View targetView) {
            this.scrollView = scrollView;
            this.anchorView = anchorView;
            this.targetView = targetView;
        }

        @Override
        public void onGlobalLayout() {
            System.out.println("KeyboardObserver-->>" + logTag + "-->>onGlobalLayout");
            if (!observing) {
                return;
            }
            // While the baseline gap is at least the keyboard height, only the change in gap is
            // scrolled and the rest of this method is skipped.
            if (isKeyboardVisible() && getCachedBottomGap() >= measureKeyboardHeight()) {
                int scrollDelta = computeScrollDelta();
                scrollView.scrollBy(0, scrollDelta);
                scrollOffset += scrollDelta;
                return;
            }
            Rect rect = new Rect();
            try {
                scrollView.getWindowVisibleDisplayFrame(rect);
            } catch (Exception ignored) {
                return;
            }
            if (isKeyboardVisible()) {
                int scrollDistance;
                int[] anchorLocation = new int[2];
                int[] targetLocation = new int[2];
                anchorView.getLocationInWindow(anchorLocation);
                targetView.getLocationOnScreen(targetLocation);
                // height is how far the bottom of this listener's anchorView lies below the
                // visible frame; location is how far its targetView's top lies below the title and
                // status bars. For example, 300 and 200 give a scroll of 200.
                int height = anchorLocation[1] + anchorView.getHeight() - rect.bottom;
                int location = targetLocation[1] - ((LoginActivity) activity).getTitleBarHeight() - ScreenUtils.getStatusBarHeight(activity);
                // scroll by the smaller of the two distances
                if (height <= location) {
                    scrollDistance = height;
                } else {
                    scrollDistance = location;
                }
                scrollView.scrollBy(0, scrollDistance);
                scrollOffset += scrollDistance;
            } else {
                scrollBack();
            }
        }
    }

    private int measureKeyboardHeight() {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Keyboard height is the root height minus the visible frame's bottom, e.g. 2000 - 1300 =
        // 700.
        return activity.getWindow().getDecorView().getRootView().getHeight() - rect.bottom;
    }
}
